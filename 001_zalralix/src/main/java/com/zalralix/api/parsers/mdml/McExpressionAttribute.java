package com.zalralix.api.parsers.mdml;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * An attribute's source text with its parsed expression and the value of the last resolve.
 */
class McExpressionAttribute<T extends McDataValue> implements MiExpressionAttribute<T> {

	static final class McUrlAttribute extends McExpressionAttribute<McDataValue> implements MiUrlAttribute {
		McUrlAttribute(final String source, final MiExpression<McDataValue> expression) {
			super(source, expression);
		}
	}

	private final String source;
	private final MiExpression<T> expression;
	private MiOpt<T> cache = McOpt.none();

	McExpressionAttribute(final String source, final MiExpression<T> expression) {
		this.source = source;
		this.expression = expression;
	}

	/**
	 * A value that cannot be evaluated in the context leaves the cache empty.
	 */
	@Override
	public void resolve(final MiEvaluationContext context) {
		try {
			this.cache = McOpt.opt(this.expression.eval(context));
		} catch (final McEvaluatorException e) {
			this.cache = McOpt.none();
		} catch (final McError e) {
			this.cache = McOpt.none();
			throw e;
		}
	}

	@Override
	public MiOpt<T> cache() {
		return this.cache;
	}

	@Override
	public MiExpression<T> getExpression() {
		return this.expression;
	}

	/**
	 * When the context cannot evaluate a part, the expression stays as it is.
	 */
	@Override
	public MiExpression<T> partiallyEvaluate(final MiEvaluationContext context) {
		try {
			return this.expression.partiallyEvaluate(context);
		} catch (final McEvaluatorException e) {
			return this.expression;
		}
	}

	@Override
	public String toString() {
		return this.source;
	}
}
