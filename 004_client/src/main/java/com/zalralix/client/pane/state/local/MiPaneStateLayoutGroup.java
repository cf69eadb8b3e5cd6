package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneStateLayoutGroup {

	void applyWidgetStyle(MiWidgetStyle style);


	MiWidgetStyle getWidgetStyle();


	MiText getTitle();


	/**
	 * Returns boolean value of evaluated expression where {@code null} evaluates to {@code false}.
	 *
	 * @return {@code true} if expression evaluates to {@code true} and {@code false} otherwise
	 */
	boolean evaluateTitleExpression(MiEvaluationContext context);


	/**
	 * Only one callback is held; removeCallback drops it.
	 */
	void registerCallback(MiZalralixPaneState4Gui.MiGroupElementLayout.MiCallback callback);


	void removeCallback();



}
