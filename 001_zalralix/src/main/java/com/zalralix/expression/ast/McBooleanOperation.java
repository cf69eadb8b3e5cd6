/*
 * Represents an "and" or "or" of two operands. Its precedence comes from the operator, so printing
 * wraps an operand in parentheses only when it binds weaker than its place needs. Equality and
 * hash are structural over the operator and both operands. Visitors are sent to
 * visitBooleanOperation.
 */
package com.zalralix.expression.ast;

import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;

public final class McBooleanOperation extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final MeBooleanOperator operator;
	private final McExpressionAstNode leftOperand;
	private final McExpressionAstNode rightOperand;

	public McBooleanOperation(final MeBooleanOperator operator, final McExpressionAstNode leftOperand, final McExpressionAstNode rightOperand) {
		this.operator = operator;
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}

	public MeBooleanOperator getOperator() {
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
		visitor.visitBooleanOperation(this);
	}

	@Override
	public int getPrecedence() {
		return this.operator.getPrecedence();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McBooleanOperation)) {
			return false;
		}
		final McBooleanOperation other = (McBooleanOperation) obj;
		// Operators are enum constants, so identity comparison is enough; the operands compare
		// structurally through their own equals.
		return other.operator == this.operator && other.leftOperand.equals(this.leftOperand) && other.rightOperand.equals(this.rightOperand);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal nodes always hash alike.
		return (this.operator.hashCode() * 31 + this.leftOperand.hashCode()) * 31 + this.rightOperand.hashCode();
	}

	@Override
	public String toString() {
		// The left operand may bind as weakly as this node, but the right must bind one level
		// tighter. This keeps left-to-right grouping when the text parses back. With OR at
		// precedence 1, (a or b) or c prints as a or b or c, since 1 is not below 1. But a or (b
		// or c) keeps its parentheses, since 1 is below 2.
		return operand(this.leftOperand, getPrecedence()) + " " + this.operator.getSymbol() + " " + operand(this.rightOperand, getPrecedence() + 1);
	}
}
