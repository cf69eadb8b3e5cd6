package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

/**
 * A field and the value it must have in the focused record.
 */
public interface MiMatch extends MiAstNode {

	MiKey getField();

	MiExpressionAttribute<McDataValue> getValue();
}
