package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;

/**
 * The record to focus in a pane of a link; its children are the field matches.
 */
public interface MiFocus extends MiAstNode {
}
