/*
 * Declares a field GUI as something that hands out its widget.
 */
package com.zalralix.client.field.gui;

import com.zalralix.widgets.MiWidget;

public interface MiFieldGui4Pane {

	MiWidget getWidget();

}
