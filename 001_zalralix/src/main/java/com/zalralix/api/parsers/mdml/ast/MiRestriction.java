package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.MiList;

/**
 * The restriction of a pane of a link, with the template and arguments of its title.
 */
public interface MiRestriction extends MiAstNode {

	MiExpressionAttribute<McBooleanDataValue> getRestrictionExpression();

	MiTemplate getRestrictionTemplate();

	MiList<MiExpression<McDataValue>> getRestrictionArguments();
}
