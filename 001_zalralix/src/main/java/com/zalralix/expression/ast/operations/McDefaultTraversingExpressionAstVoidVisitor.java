/*
 * Walks the whole tree depth-first by passing itself to each child's accept. An override of
 * visitLiteral or visitVariable is then reached for every such leaf. A subclass that overrides a
 * composite method must call super, or walk the children itself, to keep descending.
 */
package com.zalralix.expression.ast.operations;

import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McUnaryOperation;

/**
 * Visits every node of the tree, operands left to right.
 */
public class McDefaultTraversingExpressionAstVoidVisitor extends McDefaultExpressionAstVoidVisitor {

	@Override
	public void visitFunctionCall(final McFunctionCall functionCall) {
		for (final McExpressionAstNode argument : functionCall.getArguments()) {
			// Arguments are visited in list order.
			argument.accept(this);
		}
	}

	@Override
	public void visitBooleanOperation(final McBooleanOperation booleanOperation) {
		// The left operand is fully visited before the right one.
		booleanOperation.getLeftOperand().accept(this);
		booleanOperation.getRightOperand().accept(this);
	}

	@Override
	public void visitBinaryOperation(final McBinaryOperation binaryOperation) {
		binaryOperation.getLeftOperand().accept(this);
		binaryOperation.getRightOperand().accept(this);
	}

	@Override
	public void visitUnaryOperation(final McUnaryOperation unaryOperation) {
		unaryOperation.getOperand().accept(this);
	}
}
