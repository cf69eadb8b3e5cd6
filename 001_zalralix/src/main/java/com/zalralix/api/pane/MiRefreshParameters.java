package com.zalralix.api.pane;

import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * How a pane is refreshed: keep the focused record, leave edit mode, go to a page.
 */
public interface MiRefreshParameters extends Serializable {

	boolean keepFocusOnRecord();

	boolean closeForEdit();

	MiOpt<Integer> getPageOffset();
}
