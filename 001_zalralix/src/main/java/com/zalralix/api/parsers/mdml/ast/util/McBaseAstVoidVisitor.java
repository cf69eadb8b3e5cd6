package com.zalralix.api.parsers.mdml.ast.util;

/**
 * A void visitor that walks the whole tree: nodes it does not handle pass the walk on to their
 * children.
 */
public abstract class McBaseAstVoidVisitor extends McAstVoidVisitor {

	@Override
	public void defaultBehaviour(final MiAstNode node) {
		traverseChildren(node);
	}
}
