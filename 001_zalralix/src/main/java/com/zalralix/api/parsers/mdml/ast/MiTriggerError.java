package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.MiList;

/**
 * The error of a failed validation: its message template with arguments and the field to focus.
 */
public interface MiTriggerError extends MiAstNode {

	MiTemplate getTemplate();

	MiList<MiExpression<McDataValue>> getArguments();

	MiKey getFocusField();
}
