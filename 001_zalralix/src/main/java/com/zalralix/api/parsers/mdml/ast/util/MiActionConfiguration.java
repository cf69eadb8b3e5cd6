package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

/**
 * The global presentation defaults of one action, named by its model name.
 */
public interface MiActionConfiguration {

	MiKey getModelName();

	MiTitleExpression getTitleExpression();

	MiTitleExpression getToolTipExpression();

	MiKey getIcon();

	MiOpt<MeVisualState> getAppearance();

	MiMap<MiKey, MiExpression<?>> getActionArguments(MiEvaluationContext context);
}
