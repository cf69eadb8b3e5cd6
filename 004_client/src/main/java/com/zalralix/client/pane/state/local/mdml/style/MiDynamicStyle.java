/*
 * A style that can be read as held or resolved again against an evaluation context.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiStyle;

public interface MiDynamicStyle {

	MiStyle getStyle();
	MiStyle resolveStyle(MiEvaluationContext env);

}
