package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * The order of the actions: its children are the standard actions, groups and action references in order.
 */
public interface MiActionsOrder extends MiAstNode {
}
