package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/**
 * A path into a workspace; its children are the waypoints and the target in order.
 */
public interface MiLinkPath extends MiAstNode {

	MiKey getWorkspace();

	MiText getWorkspaceTitle();
}
