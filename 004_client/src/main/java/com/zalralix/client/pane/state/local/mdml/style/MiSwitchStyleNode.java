/*
 * A style node that selects widget styles by an input value; resolve builds a switch style for a
 * context, environment and default style.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.ui.style.MiWidgetStyle;

public interface MiSwitchStyleNode {

	MeSwitchStyle getType();

	MiSwitchStyle resolve(final MiMdmlStyleNode.MeContext mdmlContext, final MiEvaluationContext env, MiWidgetStyle defaultWidgetStyle);

}
