package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.util.typesafe.MiList;

/**
 * A node of an MDML syntax tree; visitors dispatch on the node kind.
 */
public interface MiAstNode {

	<T> T accept(McAstVisitor<T> visitor);

	void acceptVoid(McAstVoidVisitor visitor);

	/**
	 * The child nodes in document order.
	 */
	MiList<MiAstNode> getChildren();
}
