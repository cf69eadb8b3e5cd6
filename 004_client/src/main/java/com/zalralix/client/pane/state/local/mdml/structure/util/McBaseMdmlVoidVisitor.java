/*
 * Base for void syntax-tree visitors. visitSyntaxChildren hands each child of a branch back to
 * this visitor through acceptVoid, and getErrorMessage builds text such as "Visitor X does not
 * support Y" from simple class names.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;

public abstract class McBaseMdmlVoidVisitor
		implements MiMdmlVoidVisitor {

	protected <NODE extends MiSyntaxNode.MiBranch<?>> void visitSyntaxChildren(NODE node) {
		for (final MiSyntaxNode child : node.getSyntaxChildren()) {
			child.acceptVoid(this);
		}
	}

	protected String getErrorMessage(MiSyntaxNode node) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Visitor ").append(getClass().getSimpleName());
		sb.append(" does not support ").append(node.getClass().getSimpleName());
		return sb.toString();
	}
}
