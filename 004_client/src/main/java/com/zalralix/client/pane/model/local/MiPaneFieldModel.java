/*
 * Declares how a pane exposes its field model and how it is asked to clear its data.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.field.model.MiFieldModel4Pane;

public interface MiPaneFieldModel {

	MiFieldModel4Pane getFieldModel();

	void clearData();

}
