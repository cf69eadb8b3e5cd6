/*
 * Wraps a parsed expression tree together with its positional parameter names, an optional default
 * value and the result class it must produce. Evaluation passes the tree to McTreeEvaluator and
 * then runs convert to coerce the result to that class. Partial evaluation and type checking also
 * go through McTreeEvaluator, and withTree wraps the new tree while keeping the same parameters,
 * default and type. Arguments are bound to the parameters by position as variables in a derived
 * context. The fields are final, so each transformation returns a new object or this.
 */
package com.zalralix.expression;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiTypeResolver;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

/**
 * An expression tree with its parameters, default value and result type. A result of another
 * type is a type error, except that string results take any value as its text and real results
 * take integers.
 */
public final class McExpression<T extends McDataValue> implements MiExpression<T> {

	private static final long serialVersionUID = 1L;

	private final McExpressionAstNode tree;
	private final MiList<MiKey> parameters;
	private final MiOpt<T> defaultValue;
	private final Class<T> type;

	private McExpression(final McExpressionAstNode tree, final MiList<MiKey> parameters, final MiOpt<T> defaultValue, final Class<T> type) {
		this.tree = tree;
		this.parameters = parameters;
		this.defaultValue = defaultValue;
		this.type = type;
	}

	public static <T extends McDataValue> MiExpression<T> create(final McExpressionAstNode tree, final MiList<MiKey> parameters, final MiOpt<T> defaultValue,
			final Class<T> type) {
		// The parameter list is copied into an unmodifiable list, so later changes to the caller's
		// list do not reach the expression.
		return new McExpression<T>(tree, McTypeSafe.unmodifiableListCopy(parameters), defaultValue, type);
	}

	@Override
	public T eval(final MiEvaluationContext context) throws McEvaluatorException {
		// Binds no parameters, so any parameter the tree uses must be resolvable from the context
		// itself.
		return convert(McTreeEvaluator.evaluate(this.tree, context));
	}

	@Override
	public T eval(final MiEvaluationContext context, final MiList<McDataValue> arguments) throws McEvaluatorException {
		// The count is checked before anything is bound. For example, parameters [x, y] with one
		// argument fail with "takes 2 argument(s), got 1".
		if (arguments.size() != this.parameters.size()) {
			throw new McEvaluatorException("'" + this + "' takes " + this.parameters.size() + " argument(s), got " + arguments.size());
		}
		if (arguments.isEmpty()) {
			// With no parameters there is nothing to bind, so the context is used unchanged.
			return eval(context);
		}
		final MiMap<MiKey, McDataValue> bindings = McTypeSafe.createHashMap();
		for (int i = 0; i < arguments.size(); i++) {
			// The i-th argument is bound to the i-th parameter name. For example, parameters [x,
			// y] with arguments (1, 2) give x=1 and y=2.
			bindings.putTS(this.parameters.get(i), arguments.get(i));
		}
		return eval(context.bindVariables(McVariableResolver.create(bindings)));
	}

	@Override
	public MiOpt<T> evalOpt(final MiEvaluationContext context) {
		try {
			// Any evaluator failure becomes none; the default value is not applied here.
			// evaluateAll in McExpressionUtil is the place that applies it.
			return McOpt.opt(eval(context));
		} catch (final McEvaluatorException e) {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<T> getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public McExpressionAstNode getTree() {
		return this.tree;
	}

	@Override
	public MiList<MiKey> getParameters() {
		return this.parameters;
	}

	public Class<T> getType() {
		return this.type;
	}

	@Override
	public MiExpression<T> partiallyEvaluate(final MiEvaluationContext context) throws McEvaluatorException {
		// The true flag makes failures propagate; partiallyEvaluateLeniently passes false and also
		// catches, returning this.
		return withTree(McTreeEvaluator.partiallyEvaluate(this.tree, context, true));
	}

	/**
	 * Like partiallyEvaluate, but a part that fails to evaluate is kept unevaluated.
	 */
	MiExpression<T> partiallyEvaluateLeniently(final MiEvaluationContext context) {
		try {
			return withTree(McTreeEvaluator.partiallyEvaluate(this.tree, context, false));
		} catch (final McEvaluatorException e) {
			return this;
		}
	}

	@Override
	public MiExpression<T> typeCheckAndAnnotate(final MiTypeResolver typeResolver) throws McEvaluatorException {
		return withTree(McTreeEvaluator.typeCheck(this.tree, typeResolver));
	}

	private MiExpression<T> withTree(final McExpressionAstNode newTree) {
		// An unchanged tree returns this, so no new object is made when evaluation or type
		// checking had nothing to change.
		return newTree.equals(this.tree) ? this : new McExpression<T>(newTree, this.parameters, this.defaultValue, this.type);
	}

	private T convert(final McDataValue value) throws McEvaluatorException {
		// An exact match is tried first. An expression typed McDataValue accepts every result at
		// this step.
		if (this.type.isInstance(value)) {
			return this.type.cast(value);
		}
		if (this.type == McStringDataValue.class) {
			// The string type accepts any result and uses its stringValue(). A null value of
			// another type becomes the null string rather than a string of the null's text.
			return this.type.cast(value.isNull() ? McStringDataValue.getNull() : McStringDataValue.createUnlimited(value.stringValue()));
		}
		if (this.type == McRealDataValue.class && value instanceof McIntegerDataValue) {
			// Integers widen to real through intValue(), so integer 3 becomes real 3. A null
			// integer becomes the null real.
			return this.type.cast(value.isNull() ? McRealDataValue.getNull() : McRealDataValue.create(((McIntegerDataValue) value).intValue()));
		}
		// Every other mismatch fails, for example a boolean result from an expression typed as
		// integer.
		throw new McEvaluatorException("Type error: '" + this + "' gives a " + value.getType() + ", expected a " + this.type.getSimpleName());
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality looks only at the tree and the parameters; the default value and the type are
		// ignored. hashCode uses the tree alone, which keeps it consistent with this.
		return obj instanceof McExpression && ((McExpression<?>) obj).tree.equals(this.tree) && ((McExpression<?>) obj).parameters.equals(this.parameters);
	}

	@Override
	public int hashCode() {
		return this.tree.hashCode();
	}

	@Override
	public String toString() {
		return this.tree.toString();
	}
}
