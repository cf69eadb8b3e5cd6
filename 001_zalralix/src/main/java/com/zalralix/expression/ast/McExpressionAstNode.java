package com.zalralix.expression.ast;

import java.io.Serializable;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;

/**
 * A node of a parsed expression. Nodes are immutable and compare by structure; toString gives
 * source text that parses back to an equal node.
 */
public abstract class McExpressionAstNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void accept(MiExpressionAstVoidVisitor visitor);

	/**
	 * Binding strength when printed: 1 or, 2 and, 3 not, 4 comparison, 5 additive, 6
	 * multiplicative, 7 unary minus, 8 operands.
	 */
	public abstract int getPrecedence();

	/**
	 * The node as source, parenthesised when it binds weaker than its place needs.
	 */
	protected static String operand(final McExpressionAstNode node, final int minimumPrecedence) {
		final String text = node.toString();
		return node.getPrecedence() < minimumPrecedence ? "(" + text + ")" : text;
	}
}
