package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.expression.title.MiTitleExpression;

/**
 * The place of the standard actions group in the order.
 */
public interface MiStandardActions extends MiAstNode {

	MiTitleExpression getTitleExpression();

	MiTitleExpression getTooltipExpression();
}
