/*
 * Builds a provided function from a name, a result class and a strategy, via McFunctionBuilder.
 * build() captures the builder's current settings into one evaluable. Each evaluation runs the
 * argument checker if there is one, then the strategy. It then requires a non-null result of the
 * declared class, else it throws McEvaluatorException. The default value and parameter names are
 * only carried for callers, and toString shows the name followed by the parameters.
 */
package com.zalralix.expression.providedfunctions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * A provided function made of an evaluation strategy, an optional check of the call's arguments
 * and an optional default value.
 */
public final class McBaseProvidedFunction<T extends McDataValue> implements MiProvidedFunction<T> {

	/**
	 * A shared zero-length array that passes "takes no arguments" to nMandatoryArgumentsChecker.
	 */
	public static final MiDataType.MeType[] NO_ARGUMENTS = new MiDataType.MeType[0];

	/**
	 * Computes the function's value from the context and the evaluated arguments.
	 */
	public interface MiEvaluationStrategy<T extends McDataValue> {

		T evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException;
	}

	/**
	 * Rejects arguments the function cannot take.
	 */
	public interface MiArgumentChecker {

		void check(MiList<McDataValue> arguments) throws McEvaluatorException;
	}

	private final MiKey functionName;
	private final MiList<MiKey> parameters;
	private final MiEvaluable<T> evaluable;

	private McBaseProvidedFunction(final McFunctionBuilder<T> builder) {
		this.functionName = builder.functionName;
		this.parameters = builder.parameters;
		// The builder's settings are copied into locals, so calling a builder setter after build()
		// does not change a function already built.
		final MiEvaluationStrategy<T> strategy = builder.strategy;
		final MiOpt<MiArgumentChecker> argChecker = builder.argChecker;
		final MiOpt<T> defaultValue = builder.defaultValue;
		final Class<T> resultType = builder.resultType;
		this.evaluable = new MiEvaluable<T>() {

			@Override
			public T eval(final MiEvaluationContext context) throws McEvaluatorException {
				// The no-argument form passes an empty list, so the checker still runs: a function
				// that demands one argument rejects this call.
				return eval(context, McTypeSafe.<McDataValue> emptyList());
			}

			@Override
			public T eval(final MiEvaluationContext context, final MiList<McDataValue> arguments) throws McEvaluatorException {
				if (argChecker.isDefined()) {
					// The checker runs before the strategy, so a strategy may rely on the argument
					// count and types the checker enforces.
					argChecker.get().check(arguments);
				}
				final T result = strategy.evaluate(context, arguments);
				// Generic types are erased at run time, so this check is what holds the strategy
				// to the declared result class; a null result is rejected too.
				if (result == null || !resultType.isInstance(result)) {
					throw new McEvaluatorException("Function " + McBaseProvidedFunction.this.functionName.asString() + " gave " + result + ", expected a "
							+ resultType.getSimpleName());
				}
				return result;
			}

			@Override
			public MiOpt<T> getDefaultValue() {
				return defaultValue;
			}

			@Override
			public String toString() {
				// The parameter list is appended through its own toString.
				return McBaseProvidedFunction.this.functionName.asString() + McBaseProvidedFunction.this.parameters;
			}
		};
	}

	public static <T extends McDataValue> McFunctionBuilder<T> functionBuilder(final String functionName, final Class<T> resultType,
			final MiEvaluationStrategy<T> strategy) {
		// The name becomes a key without a namespace; qualification happens where the function is
		// put into a resolver, as McEvaluationContext does through createWithDefaultNamespace.
		return new McFunctionBuilder<T>(McKey.key(functionName), resultType, strategy);
	}

	/**
	 * Accepts exactly one argument per given type, each of that type or a null value.
	 */
	public static MiArgumentChecker nMandatoryArgumentsChecker(final String functionName, final MiDataType.MeType... types) {
		// Cloned so later changes to the caller's array cannot alter the checker.
		final MiDataType.MeType[] expected = types.clone();
		return arguments -> {
			// The count must match exactly: with two expected types and three arguments, the
			// message reads "takes 2 argument(s), got 3".
			if (arguments.size() != expected.length) {
				throw new McEvaluatorException("Function " + functionName + " takes " + expected.length + " argument(s), got " + arguments.size());
			}
			for (int i = 0; i < expected.length; i++) {
				// Each argument's type must pass isType for the type at its position; the message
				// counts positions from 1.
				if (!arguments.get(i).getType().isType(expected[i])) {
					throw new McEvaluatorException("Argument " + (i + 1) + " of function " + functionName + " must be of type " + expected[i] + ", got "
							+ arguments.get(i).getType());
				}
			}
		};
	}

	@Override
	public MiKey getFunctionName() {
		return this.functionName;
	}

	@Override
	public MiList<MiKey> getParameters() {
		return this.parameters;
	}

	@Override
	public MiEvaluable<T> getFunctionEvaluable() {
		return this.evaluable;
	}

	/**
	 * A mutable builder whose setters replace any earlier setting and return the builder for
	 * chaining. Each build() call gives a separate function holding the settings of that moment.
	 */
	public static final class McFunctionBuilder<T extends McDataValue> {
		private final MiKey functionName;
		private final Class<T> resultType;
		private final MiEvaluationStrategy<T> strategy;
		private MiList<MiKey> parameters = McTypeSafe.emptyList();
		private MiOpt<MiArgumentChecker> argChecker = McOpt.none();
		private MiOpt<T> defaultValue = McOpt.none();

		private McFunctionBuilder(final MiKey functionName, final Class<T> resultType, final MiEvaluationStrategy<T> strategy) {
			this.functionName = functionName;
			this.resultType = resultType;
			this.strategy = strategy;
		}

		public McFunctionBuilder<T> argChecker(final MiArgumentChecker checker) {
			this.argChecker = McOpt.opt(checker);
			return this;
		}

		public McFunctionBuilder<T> parameters(final MiList<MiKey> parameterNames) {
			this.parameters = McTypeSafe.unmodifiableListCopy(parameterNames);
			return this;
		}

		public McFunctionBuilder<T> defaultValue(final T value) {
			this.defaultValue = McOpt.opt(value);
			return this;
		}

		public MiProvidedFunction<T> build() {
			return new McBaseProvidedFunction<T>(this);
		}
	}
}
