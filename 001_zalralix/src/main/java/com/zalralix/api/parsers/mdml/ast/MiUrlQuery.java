/*
 * One query parameter of a url: the name is a fixed key, while the value is an expression
 * attribute.
 */
package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

/**
 * A query parameter of a url.
 */
public interface MiUrlQuery extends MiAstNode {

	MiKey getName();

	MiExpressionAttribute<McDataValue> getValue();
}
