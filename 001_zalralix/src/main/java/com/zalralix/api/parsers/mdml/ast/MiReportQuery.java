package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * A report query; its child is the argument it hands to the report.
 */
public interface MiReportQuery extends MiAstNode {
}
