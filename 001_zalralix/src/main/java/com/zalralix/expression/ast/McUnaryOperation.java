/*
 * One node for both negation and numeric minus; the flag picks the precedence, the printed form
 * and the visitor's reading. Equality covers the flag and the operand.
 */
package com.zalralix.expression.ast;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;

/**
 * "not" (precedence 3) or a numeric minus (precedence 7).
 */
public final class McUnaryOperation extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final boolean isNot;
	private final McExpressionAstNode operand;

	public McUnaryOperation(final boolean isNot, final McExpressionAstNode operand) {
		this.isNot = isNot;
		this.operand = operand;
	}

	public boolean isNot() {
		return this.isNot;
	}

	public McExpressionAstNode getOperand() {
		return this.operand;
	}

	@Override
	public void accept(final MiExpressionAstVoidVisitor visitor) {
		visitor.visitUnaryOperation(this);
	}

	@Override
	public int getPrecedence() {
		return this.isNot ? 3 : 7;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McUnaryOperation && ((McUnaryOperation) obj).isNot == this.isNot && ((McUnaryOperation) obj).operand.equals(this.operand);
	}

	@Override
	public int hashCode() {
		// Adding 1 or 2 gives not x and -x over the same operand different hashes.
		return this.operand.hashCode() * 31 + (this.isNot ? 1 : 2);
	}

	@Override
	public String toString() {
		// "not" needs an operand of precedence 3 or more, so not over an or prints as not (a or
		// b). Minus needs 8, so only literals, variables and calls print bare: a nested minus
		// prints as -(-x), and a sum as -(a + b).
		return this.isNot ? "not " + operand(this.operand, 3) : "-" + operand(this.operand, 8);
	}
}
