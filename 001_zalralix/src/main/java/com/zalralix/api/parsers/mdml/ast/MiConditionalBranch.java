package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * A branch of a conditional; its children apply when it is chosen.
 */
public interface MiConditionalBranch extends MiAstNode {
}
