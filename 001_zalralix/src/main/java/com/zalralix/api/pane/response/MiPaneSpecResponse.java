/*
 * Read access to a pane's container spec and its dialog layouts, either fetched by layout name or
 * iterated as name-to-layout entries.
 */
package com.zalralix.api.pane.response;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;

import java.io.Serializable;
import java.util.Map;

/**
 * A pane's specification and its layouts by name.
 */
public interface MiPaneSpecResponse extends Serializable {

	MiContainerSpec getSpec();

	MiDialogLayout getLayout(MiLayoutName layoutName);

	Iterable<Map.Entry<MiLayoutName, MiDialogLayout>> getLayouts();
}
