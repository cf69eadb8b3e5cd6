package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * The excluded actions; its children are the actions.
 */
public interface MiExclude extends MiAstNode {
}
