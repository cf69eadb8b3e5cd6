/*
 * A visitor whose every method is empty, so a subclass overrides only the node kinds it handles.
 * It does not descend into children. A subclass that overrides only visitVariable sees a variable
 * only when that variable is the node accept was called on.
 */
package com.zalralix.expression.ast.operations;

import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McUnaryOperation;
import com.zalralix.expression.ast.McVariable;

/**
 * Does nothing for any node; subclasses pick the nodes they handle.
 */
public class McDefaultExpressionAstVoidVisitor implements MiExpressionAstVoidVisitor {

	@Override
	public void visitLiteral(final McLiteral literal) {
	}

	@Override
	public void visitVariable(final McVariable variable) {
	}

	@Override
	public void visitFunctionCall(final McFunctionCall functionCall) {
	}

	@Override
	public void visitBooleanOperation(final McBooleanOperation booleanOperation) {
	}

	@Override
	public void visitBinaryOperation(final McBinaryOperation binaryOperation) {
	}

	@Override
	public void visitUnaryOperation(final McUnaryOperation unaryOperation) {
	}
}
