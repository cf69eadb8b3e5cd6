/*
 * Double dispatch: each node's accept calls the one method here that matches its own class, so a
 * visitor handles every node kind without instanceof checks. There is one method for each of the
 * six node classes, and none returns a value.
 */
package com.zalralix.expression.ast.operations;

import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McUnaryOperation;
import com.zalralix.expression.ast.McVariable;

public interface MiExpressionAstVoidVisitor {

	void visitLiteral(McLiteral literal);

	void visitVariable(McVariable variable);

	void visitFunctionCall(McFunctionCall functionCall);

	void visitBooleanOperation(McBooleanOperation booleanOperation);

	void visitBinaryOperation(McBinaryOperation binaryOperation);

	void visitUnaryOperation(McUnaryOperation unaryOperation);
}
