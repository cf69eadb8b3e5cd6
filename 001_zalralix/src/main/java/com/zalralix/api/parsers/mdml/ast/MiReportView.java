/*
 * Describes a report view: the document and report names as expression attributes, the output
 * format as a plain enum value rather than an expression, and a boolean attribute for automatic
 * refresh.
 */
package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.report.MeReportOutputType;

/**
 * A report view; its children are its control bar and queries.
 */
public interface MiReportView extends MiAstNode {

	MiExpressionAttribute<McDataValue> getDocumentName();

	MiExpressionAttribute<McDataValue> getReportName();

	MeReportOutputType getReportOutputFormat();

	MiExpressionAttribute<McBooleanDataValue> getAutoRefresh();
}
