/*
 * Joins an internal pane control with a focusable pane part, adding visibility, selection, a name
 * and a widget focus type.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.util.MiKey;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiInternalFocusablePart extends MiZalralixPaneState4Gui.MiInternalPaneControl, MiFocusablePanePart {

	boolean isVisible();


	void select();


	MiKey getName();


	MeInternalWidgetFocusType getWidgetFocusType();

}
