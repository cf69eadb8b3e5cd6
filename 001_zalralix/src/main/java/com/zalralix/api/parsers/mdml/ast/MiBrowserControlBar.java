/*
 * Declares four attributes, one for each part of a browser control bar, each a parsed expression
 * that yields a boolean data value deciding whether that part is shown.
 */
package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McBooleanDataValue;

/**
 * Which parts of the browser control bar are shown.
 */
public interface MiBrowserControlBar extends MiAstNode {

	MiExpressionAttribute<McBooleanDataValue> getAddress();

	MiExpressionAttribute<McBooleanDataValue> getNavigation();

	MiExpressionAttribute<McBooleanDataValue> getProgress();

	MiExpressionAttribute<McBooleanDataValue> getStatus();
}
