/*
 * Immutable syntax-tree node that joins two operand subtrees with a binary operator, compares
 * structurally and prints back as source text. Its precedence is the operator's, and toString uses
 * it to set how tightly each operand must bind.
 */
package com.zalralix.expression.ast;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;

public final class McBinaryOperation extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final MeBinaryOperator operator;
	private final McExpressionAstNode leftOperand;
	private final McExpressionAstNode rightOperand;

	public McBinaryOperation(final MeBinaryOperator operator, final McExpressionAstNode leftOperand, final McExpressionAstNode rightOperand) {
		this.operator = operator;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public MeBinaryOperator getOperator() {
		return this.operator;
	}

	public McExpressionAstNode getLeftOperand() {
		return this.leftOperand;
	}

	public McExpressionAstNode getRightOperand() {
		return this.rightOperand;
	}

	@Override
	public void accept(final MiExpressionAstVoidVisitor visitor) {
		visitor.visitBinaryOperation(this);
	}

	@Override
	public int getPrecedence() {
		return this.operator.getPrecedence();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McBinaryOperation)) {
			return false;
		}
		final McBinaryOperation other = (McBinaryOperation) obj;
		return other.operator == this.operator && other.leftOperand.equals(this.leftOperand) && other.rightOperand.equals(this.rightOperand);
	}

	@Override
	public int hashCode() {
		// Combines the same three parts that equals compares, so equal nodes get equal hashes.
		return (this.operator.hashCode() * 31 + this.leftOperand.hashCode()) * 31 + this.rightOperand.hashCode();
	}

	@Override
	public String toString() {
		// Comparisons do not chain, so both of their operands need a tighter binding.
		final int left = this.operator.isComparison() ? getPrecedence() + 1 : getPrecedence();
		// The right operand always needs one level above this operator, the left one only for
		// comparisons; e.g. for minus, (a - b) - c needs no tighter binding on its left, while a -
		// (b - c) does on its right.
		return operand(this.leftOperand, left) + " " + this.operator.getSymbol() + " " + operand(this.rightOperand, getPrecedence() + 1);
	}
}
