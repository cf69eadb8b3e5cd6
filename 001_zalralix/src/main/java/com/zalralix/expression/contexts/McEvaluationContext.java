/*
 * An immutable chain of contexts. Each link holds one variable resolver, one function resolver and
 * a pointer to the outer link. Binding puts a new link in front, with the other kind of resolver
 * left empty. A variable lookup walks from the newest link outward, and when a resolver answers
 * with a substitute name it starts again from the newest link, up to a limit. A function lookup
 * walks the same chain once. Every chain ends at the shared outermost context, which supplies
 * isAdministrator.
 */
package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction;
import com.zalralix.expression.providedfunctions.MiProvidedFunction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

/**
 * A chain of resolvers: the last bound is asked first. A variable substitution is looked up again
 * from the top of the chain.
 */
public final class McEvaluationContext implements MiEvaluationContext {

	/**
	 * The loop runs at most 17 lookups, so a chain of 16 substitutions still resolves. One more,
	 * or a cycle such as a to b to a, gives the empty result instead of looping forever.
	 */
	private static final int MAX_SUBSTITUTIONS = 16;

	private static final String ADMINISTRATOR_PATH = "user.info.IsAdministrator";

	/**
	 * A shared link with no outer pointer and no variables; every chain built by binding ends
	 * here.
	 */
	private static final McEvaluationContext OUTERMOST = new McEvaluationContext(null, McVariableResolver.empty(), createOutermostFunctions());

	private final McEvaluationContext outer;
	private final MiVariableResolver variableResolver;
	private final MiFunctionResolver functionResolver;

	private McEvaluationContext(final McEvaluationContext outer, final MiVariableResolver variableResolver, final MiFunctionResolver functionResolver) {
		this.outer = outer;
		this.variableResolver = variableResolver;
		this.functionResolver = functionResolver;
	}

	/**
	 * The context all others are bound on: no variables, and the functions of the session, e.g.
	 * isAdministrator().
	 */
	public static MiEvaluationContext outermostContext() {
		return OUTERMOST;
	}

	private static MiFunctionResolver createOutermostFunctions() {
		// The environment is read inside the strategy, so each call sees the session's value at
		// evaluation time, not at class load.
		final MiProvidedFunction<McBooleanDataValue> isAdministrator = McBaseProvidedFunction.functionBuilder("isAdministrator", McBooleanDataValue.class,
				(context, arguments) -> {
					final MiEnvironment environment = McEnvironmentManager.getEnvironment().getEnvironment(ADMINISTRATOR_PATH);
					// Uses a stored boolean data value if there is one, then a plain Boolean, and
					// false when neither is set.
					final MiOpt<McBooleanDataValue> value = environment.getValueOpt(McBooleanDataValue.class);
					if (value.isDefined()) {
						return value.get();
					}
					return McBooleanDataValue.create(environment.getValueOpt(Boolean.class).getElse(Boolean.FALSE).booleanValue());
				})
				.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker("isAdministrator", McBaseProvidedFunction.NO_ARGUMENTS))
				.build();
		final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functions = McTypeSafe.createHashMap();
		functions.putTS(isAdministrator.getFunctionName(), isAdministrator.getFunctionEvaluable());
		// Stored under the default-namespaced name, which is the form a McFunctionCall holds for
		// isAdministrator().
		return McFunctionResolver.createWithDefaultNamespace(functions);
	}

	@Override
	public MiVariableResolver getVariableResolver() {
		// A method reference bound to this link, so callers get a resolution that walks outward
		// from here, not only this link's own resolver.
		return this::resolveVariable;
	}

	@Override
	public MiFunctionResolver getFunctionResolver() {
		return this::resolveFunction;
	}

	@Override
	public MiEvaluationContext bindVariables(final MiVariableResolver newVariableResolver) {
		// The new link adds only variables; its function resolver is empty, so function lookups
		// pass on to outer links.
		return new McEvaluationContext(this, newVariableResolver, McFunctionResolver.empty());
	}

	@Override
	public MiEvaluationContext bindFunctions(final MiFunctionResolver newFunctionResolver) {
		return new McEvaluationContext(this, McVariableResolver.empty(), newFunctionResolver);
	}

	private MiVariableResolver.MiLookupResult resolveVariable(final MiKey variableIdentifier) {
		MiKey name = variableIdentifier;
		for (int substitutions = 0; substitutions <= MAX_SUBSTITUTIONS; substitutions++) {
			final MiVariableResolver.MiLookupResult result = lookup(name);
			// A value or an empty result ends the lookup; only a substitution continues the loop.
			if (result.getSubstitution().isNone()) {
				return result;
			}
			// The next round starts again from this link, not from the link that gave the
			// substitution, so the substitute name may be found in an inner binding.
			name = result.getSubstitution().get();
		}
		return McLookupResult.empty();
	}

	private MiVariableResolver.MiLookupResult lookup(final MiKey name) {
		for (McEvaluationContext context = this; context != null; context = context.outer) {
			final MiVariableResolver.MiLookupResult result = context.variableResolver.resolveVariable(name);
			// A resolver giving neither a value nor a substitute passes the name outward. A
			// defined answer shadows any outer binding of the same name.
			if (result.getValue().isDefined() || result.getSubstitution().isDefined()) {
				return result;
			}
		}
		return McLookupResult.empty();
	}

	private MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(final MiKey functionName) {
		for (McEvaluationContext context = this; context != null; context = context.outer) {
			final MiOpt<MiEvaluable<? extends McDataValue>> function = context.functionResolver.resolveFunction(functionName);
			if (function.isDefined()) {
				return function;
			}
		}
		// None when no link in the chain knows the name.
		return McOpt.none();
	}
}
