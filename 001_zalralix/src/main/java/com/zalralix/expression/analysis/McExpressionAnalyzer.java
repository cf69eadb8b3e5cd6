package com.zalralix.expression.analysis;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.operations.McDefaultTraversingExpressionAstVoidVisitor;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Tells what an expression refers to: its variables and functions (each once, in order of
 * appearance), and whether it is a constant.
 */
public final class McExpressionAnalyzer<T extends McDataValue> {

	private final MiExpression<T> expression;
	private final MiList<MiKey> variables = McTypeSafe.createArrayList();
	private final MiList<MiKey> functions = McTypeSafe.createArrayList();

	public McExpressionAnalyzer(final MiExpression<T> expression) {
		this.expression = expression;
		expression.getTree().accept(new McDefaultTraversingExpressionAstVoidVisitor() {

			@Override
			public void visitVariable(final McVariable variable) {
				if (!McExpressionAnalyzer.this.variables.containsTS(variable.getVariableName())) {
					McExpressionAnalyzer.this.variables.add(variable.getVariableName());
				}
			}

			@Override
			public void visitFunctionCall(final McFunctionCall functionCall) {
				if (!McExpressionAnalyzer.this.functions.containsTS(functionCall.getFunctionName())) {
					McExpressionAnalyzer.this.functions.add(functionCall.getFunctionName());
				}
				super.visitFunctionCall(functionCall);
			}
		});
	}

	/**
	 * The analyzer of the expression partially evaluated in the context; parts whose evaluation
	 * fails stay as they are.
	 */
	public McExpressionAnalyzer<T> partiallyEvaluateWithoutErrorHandling(final MiEvaluationContext context) {
		MiExpression<T> partial;
		try {
			partial = this.expression.partiallyEvaluate(context);
		} catch (final McEvaluatorException e) {
			partial = com.zalralix.expression.McExpressionUtil.partiallyEvaluateLeniently(this.expression, context);
		}
		return new McExpressionAnalyzer<T>(partial);
	}

	public MiExpression<T> getExpression() {
		return this.expression;
	}

	public MiList<MiKey> getVariables() {
		return this.variables;
	}

	/**
	 * Names qualified with their namespace.
	 */
	public MiList<MiKey> getFunctions() {
		return this.functions;
	}

	/**
	 * True when a variable refers to the own data, i.e. has no dotted path.
	 */
	public boolean containsNonQualifiedVariables() {
		for (final MiKey variable : this.variables) {
			if (variable.asString().indexOf('.') < 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isConstant() {
		return this.expression.getTree() instanceof McLiteral;
	}

	public boolean isConstantValue(final T value) {
		return isConstant() && ((McLiteral) this.expression.getTree()).getValue().equals(value);
	}
}
