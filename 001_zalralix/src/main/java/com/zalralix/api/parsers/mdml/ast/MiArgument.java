/*
 * Declares a named argument of a browser widget whose value is an expression that yields a string
 * data value.
 */
package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

/**
 * A named argument of a browser widget.
 */
public interface MiArgument extends MiAstNode {

	MiKey getName();

	MiExpression<McStringDataValue> getValue();
}
