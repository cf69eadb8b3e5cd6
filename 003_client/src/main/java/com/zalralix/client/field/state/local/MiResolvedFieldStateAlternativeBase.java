/*
 * Declares the properties every resolved field-state alternative shares: framing when closed,
 * required, icon with its optional position, an optional link flag and an optional widget type.
 * The self-typed builder sets each of these except the icon position, and ends with build.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MeGuiWidgetType;

public interface MiResolvedFieldStateAlternativeBase {

	boolean isFramedWhenClosed();

	boolean isRequired();

	MiKey getIcon();

	MiOpt<Integer> getIconPosition();

	MiOpt<Boolean> isLinkDefined();

	MiOpt<MeGuiWidgetType> getWidgetType();

	interface MiBuilder<ResultType extends MiResolvedFieldStateAlternativeBase, BuilderType extends MiBuilder<ResultType, BuilderType>> {

		BuilderType framedWhenClosed(boolean framedWhenClosed);

		BuilderType required(boolean required);

		BuilderType icon(MiKey icon);

		BuilderType linkDefined(MiOpt<Boolean> linkDefined);

		BuilderType widgetType(MiOpt<MeGuiWidgetType> widgetType);

		ResultType build();
	}
}
