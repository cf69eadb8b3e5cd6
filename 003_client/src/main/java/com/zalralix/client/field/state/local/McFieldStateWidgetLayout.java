/*
 * Holds a widget type and a label flag, both set in the constructor and returned unchanged by the
 * MiFieldLayout getters.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.widgets.models.MeGuiWidgetType;

final class McFieldStateWidgetLayout implements MiFieldState4Gui.MiFieldLayout {

	private final MeGuiWidgetType widgetType;
	private final boolean isLabel;

	McFieldStateWidgetLayout(final MeGuiWidgetType widgetType, final boolean isLabel) {
		this.widgetType = widgetType;
		this.isLabel = isLabel;
	}

	@Override
	public MeGuiWidgetType getWidgetType() {
		return this.widgetType;
	}

	@Override
	public boolean isLabel() {
		return this.isLabel;
	}

}
