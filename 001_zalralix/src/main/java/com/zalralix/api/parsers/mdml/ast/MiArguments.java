package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * The arguments of a browser widget; its children are the arguments.
 */
public interface MiArguments extends MiAstNode {
}
