/*
 * Bridges a group layout element to the group widget model. Title and style are read from the
 * group on demand, and the group's change callbacks are re-fired to widget listeners as
 * TITLE_CHANGED and STYLE_CHANGED events. The constructor installs this adapter as the group's
 * callback and widgetDisposed removes it.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiGroupElementLayout;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MiGroupWidgetModel;

final class McPaneGuiLayoutGroupAdapter extends McObserved implements MiGroupWidgetModel, MiGroupElementLayout.MiCallback {

	private final MiGroupElementLayout group;

	McPaneGuiLayoutGroupAdapter(MiGroupElementLayout group) {
		this.group = group;
		group.setCallback(this);
	}

	@Override
	public MiText getTitle() {
		return this.group.getTitle();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.group.getWidgetStyle();
	}

	@Override
	public void titleChanged() {
		fireSimpleChanged(MiGroupWidgetModel.TITLE_CHANGED);
	}

	@Override
	public void widgetStyleChanged() {
		fireSimpleChanged(MiGroupWidgetModel.STYLE_CHANGED);
	}

	@Override
	public void widgetDisposed() {
		this.group.removeGuiCallback();
	}

}
