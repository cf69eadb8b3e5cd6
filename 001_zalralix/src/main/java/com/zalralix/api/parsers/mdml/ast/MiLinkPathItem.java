package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.util.MiKey;

/**
 * A pane on a link path; its children are its restriction and focus.
 */
public interface MiLinkPathItem extends MiAstNode {

	MiKey getPaneName();

	/**
	 * A pane passed on the way to the target.
	 */
	interface MiWaypoint extends MiLinkPathItem {
	}

	/**
	 * The pane the link ends in, with the field to focus there.
	 */
	interface MiTarget extends MiLinkPathItem {

		MiKey getTargetPaneField();
	}
}
