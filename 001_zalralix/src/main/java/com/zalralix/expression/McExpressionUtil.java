/*
 * Builds and combines MiExpression objects without parsing by hand: constant expressions, and/or
 * combinations that drop neutral operands, lenient partial evaluation, positional parameter lists,
 * let-style substitution of values for names, and evaluation of a whole map of expressions with
 * fall-back to their default values. The TRUE and FALSE constants are the neutral elements that
 * and and or test for. The expressions built here carry no parameters and no default value of
 * their own.
 */
package com.zalralix.expression;

import java.util.Map;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.MeBooleanOperator;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

public final class McExpressionUtil {

	/**
	 * Static initializers run in order, and valueAsExpression reads no other static field, so
	 * these constants are ready when the class is first used.
	 */
	public static final MiExpression<McBooleanDataValue> TRUE = valueAsExpression(McBooleanDataValue.TRUE);
	public static final MiExpression<McBooleanDataValue> FALSE = valueAsExpression(McBooleanDataValue.FALSE);

	private McExpressionUtil() {
	}

	/**
	 * The constant expression of the value.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends McDataValue> MiExpression<T> valueAsExpression(final T value) {
		// The result type is the value's runtime class, so the value must not be null. The
		// expression has no parameters and no default.
		return McExpression.create(new McLiteral(value), McTypeSafe.<MiKey> emptyList(), McOpt.<T> none(), (Class<T>) value.getClass());
	}

	public static boolean hasLiteralValue(final MiExpression<?> expression) {
		// True only when the tree itself is a literal. The parser folds negatives and typed
		// literals, but not "1 + 2", so that is not a literal.
		return expression.getTree() instanceof McLiteral;
	}

	/**
	 * "a and b"; a TRUE operand leaves the other one.
	 */
	public static MiExpression<McBooleanDataValue> and(final MiExpression<McBooleanDataValue> left, final MiExpression<McBooleanDataValue> right) {
		return combine(MeBooleanOperator.AND, TRUE, left, right);
	}

	/**
	 * "a or b"; a FALSE operand leaves the other one.
	 */
	public static MiExpression<McBooleanDataValue> or(final MiExpression<McBooleanDataValue> left, final MiExpression<McBooleanDataValue> right) {
		return combine(MeBooleanOperator.OR, FALSE, left, right);
	}

	private static MiExpression<McBooleanDataValue> combine(final MeBooleanOperator operator, final MiExpression<McBooleanDataValue> neutral,
			final MiExpression<McBooleanDataValue> left, final MiExpression<McBooleanDataValue> right) {
		// Operands are compared by tree equality, so a parsed "true" counts as TRUE as well.
		// and(TRUE, x) returns x unchanged, while and(x, x) is not simplified.
		if (left.getTree().equals(neutral.getTree())) {
			return right;
		}
		if (right.getTree().equals(neutral.getTree())) {
			return left;
		}
		// The combined expression drops the operands' parameters and default values.
		return McExpression.create(new McBooleanOperation(operator, left.getTree(), right.getTree()), McTypeSafe.<MiKey> emptyList(),
				McOpt.<McBooleanDataValue> none(), McBooleanDataValue.class);
	}

	/**
	 * The expression partially evaluated in the context, with the parts whose evaluation fails
	 * kept as they are.
	 */
	public static <T extends McDataValue> MiExpression<T> partiallyEvaluateLeniently(final MiExpression<T> expression, final MiEvaluationContext context) {
		// McExpression has a lenient mode of its own; any other implementation falls back to
		// strict partial evaluation and, if that fails, is returned whole.
		if (expression instanceof McExpression) {
			return ((McExpression<T>) expression).partiallyEvaluateLeniently(context);
		}
		try {
			return expression.partiallyEvaluate(context);
		} catch (final McEvaluatorException e) {
			return expression;
		}
	}

	public static MiList<MiKey> params(final String... names) {
		// Order is kept, because arguments bind to parameters by position: params("x", "y") gives
		// [x, y].
		final MiList<MiKey> keys = McTypeSafe.createArrayList(names.length);
		for (final String name : names) {
			keys.add(McKey.key(name));
		}
		return keys;
	}

	/**
	 * A name bound to a value, for let.
	 */
	public static McBinding val(final String name, final McDataValue value) {
		return new McBinding(McKey.key(name), value);
	}

	/**
	 * let(val("x", v)).in("x + 1", type) is the expression with x replaced by v.
	 */
	public static McLet let(final McBinding... bindings) {
		return new McLet(bindings);
	}

	/**
	 * Evaluates each expression; a failing one gives its default value, or throws McError when it
	 * has none.
	 */
	public static MiMap<MiKey, McDataValue> evaluateAll(final MiMap<MiKey, ? extends MiExpression<? extends McDataValue>> expressions,
			final MiEvaluationContext context) {
		// A linked map keeps the results in the order the input map iterates.
		final MiMap<MiKey, McDataValue> values = McTypeSafe.createLinkedHashMap();
		for (final Map.Entry<MiKey, ? extends MiExpression<? extends McDataValue>> entry : expressions.entrySet()) {
			try {
				values.putTS(entry.getKey(), entry.getValue().eval(context));
			} catch (final McEvaluatorException e) {
				final MiOpt<? extends McDataValue> defaultValue = entry.getValue().getDefaultValue();
				if (defaultValue.isNone()) {
					throw McError.create("Cannot evaluate " + entry.getKey().asString() + " = " + entry.getValue(), e);
				}
				values.putTS(entry.getKey(), defaultValue.get());
			}
		}
		return values;
	}

	public static final class McBinding {
		private final MiKey name;
		private final McDataValue value;

		private McBinding(final MiKey name, final McDataValue value) {
			this.name = name;
			this.value = value;
		}
	}

	public static final class McLet {
		/**
		 * Maps each bound name to its value; in uses this map as the only variables during
		 * substitution.
		 */
		private final MiMap<MiKey, McDataValue> values = McTypeSafe.createHashMap();

		private McLet(final McBinding... bindings) {
			for (final McBinding binding : bindings) {
				this.values.putTS(binding.name, binding.value);
			}
		}

		/**
		 * Parses the body and puts the bound values in place of their names. A body that is no
		 * expression throws McError.
		 */
		public <T extends McDataValue> MiExpression<T> in(final String body, final Class<T> type) {
			final MiExpression<T> expression;
			try {
				// The body must be valid expression text of the requested type; a parse error
				// becomes McError.
				expression = McExpressionParser.parser(body, type).parse();
			} catch (final McParserException e) {
				throw McError.create("Invalid let body: " + body, e);
			}
			final MiVariableResolver variables = McVariableResolver.create(this.values);
			// The cast holds because parse builds its result with McExpression.create. The context
			// resolves only the bound names and offers no functions, so unbound names, function
			// calls and anything that fails to evaluate stay in the tree.
			final McExpressionAstNode tree = ((McExpression<T>) expression).partiallyEvaluateLeniently(new MiEvaluationContext() {

				@Override
				public MiVariableResolver getVariableResolver() {
					return variables;
				}

				@Override
				public MiFunctionResolver getFunctionResolver() {
					return McFunctionResolver.empty();
				}

				@Override
				public MiEvaluationContext bindVariables(final MiVariableResolver variableResolver) {
					throw McError.createNotSupported();
				}

				@Override
				public MiEvaluationContext bindFunctions(final MiFunctionResolver functionResolver) {
					throw McError.createNotSupported();
				}
			}).getTree();
			// The substituted expression has no parameters and no default value; only the type
			// given to in is kept.
			return McExpression.create(tree, McTypeSafe.<MiKey> emptyList(), McOpt.<T> none(), type);
		}
	}
}
