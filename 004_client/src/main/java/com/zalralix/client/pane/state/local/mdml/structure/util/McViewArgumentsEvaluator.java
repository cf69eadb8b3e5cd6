/*
 * Turns a view call's argument expressions into named parameter values. All arguments are
 * evaluated first. The leading parameters that have no default are then filled positionally, with
 * a type check on each. The remaining parameters, starting at the first one with a default, are
 * matched by recursive search: every way of spreading the leftover arguments over them in order,
 * with the skipped parameters taking their defaults, is listed. Exactly one such way must exist,
 * and it must cover every remaining parameter. The result is a resolver keyed by parameter name.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiViewParameter;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiViewParameters;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

// Binds the arguments passed to a view to the view's parameters.
// Parameters with a default value may be left out, so the view can be seen as a
// partially applied function taking from 0 up to the number of its parameters.
public final class McViewArgumentsEvaluator {

	private final MiViewParameters parameters;
	/**
	 * Unevaluated expressions, in call order; they are evaluated against the context handed to
	 * resolveArguments.
	 */
	private final MiList<MiExpression<McDataValue>> arguments;

	public McViewArgumentsEvaluator(final MiViewParameters parameters, final MiList<MiExpression<McDataValue>> arguments) {
		this.parameters = parameters;
		this.arguments = arguments;
	}

	public MiVariableResolver resolveArguments(final MiEvaluationContext evaluationContext) {
		final MiList<MiViewParameter> parameterList = this.parameters.getAllParameters().toList();
		final MiList<McDataValue> argumentList = evaluateArguments(evaluationContext);

		final MiMap<MiKey, McDataValue> valueMap = McTypeSafe.createLinkedHashMap();

		// Shared by both phases: after the loop it points at the first parameter with a default,
		// or past the end if there is none.
		int parameterIndex = 0;
		// Firstly fill all parameters without default value
		for(; parameterIndex < parameterList.size() && isWithoutDefaultAt(parameterList, parameterIndex); parameterIndex++){
			final MiViewParameter viewParameter = parameterList.get(parameterIndex);
			// Fails when the call supplies fewer arguments than the number of leading required
			// parameters.
			McAssert.assertTrue(parameterIndex < argumentList.size(), "The number of arguments ({}) is smaller than the number of view parameters without default value, missing parameter named '{}', check the specification",
					argumentList.size(), viewParameter.getName());
			final McDataValue viewArgument = argumentList.get(parameterIndex);

			// The argument's runtime type must satisfy the declared parameter type; a mismatch
			// aborts with both types and the parameter name.
			if(viewArgument.getType().isType(viewParameter.getType())){
				valueMap.put(viewParameter.getName(), viewArgument);
			} else{
				throw McError.create("Expected type: " + viewParameter.getType() + ", Actual type: " + viewArgument.getType() + ", for parameter named '" + viewParameter.getName() + "'");
			}

		}
		// Fails when there are more arguments than parameters in total.
		McAssert.assertTrue(argumentList.size() <= parameterList.size(), "The number of view parameters ({}) is smaller than the number of arguments ({}) passed to substitute them, check the specification",
				parameterList.size(), argumentList.size());

		// Now test if potentially we have parameters with the default value:
		final MiList<MiViewParameter> parametersWithDefault = parameterList.subListTS(parameterIndex, parameterList.size());
		final MiList<McDataValue> argumentsForDefault = argumentList.subListTS(parameterIndex, argumentList.size());
		final boolean areParametersWithDefault = !parametersWithDefault.isEmpty();
		if(areParametersWithDefault){
			McAssert.assertTrue(argumentList.size() <= parameterList.size(), "The number of view parameters with "
					+ "default value ({}) is smaller than the number of arguments passed to substitute them ({}), check the specification",
					parametersWithDefault.size(), argumentsForDefault.size());

			// try to find all possible substitutions that params can have consistent with `args`

			final MiList<Substitution> substitutions = findSubstitutions(parametersWithDefault, argumentsForDefault, evaluationContext);

			// Ambiguity is an error. If c and d are both int and the leftover argument is 5, both
			// {c=default, d=5} and {c=5, d=default} are found and the assertion fails. If c were a
			// string, only the first would remain.
			assertOneValidSubstitution(substitutions, parametersWithDefault, argumentList);
			final MiMap<MiKey, McDataValue> substitutionMapping = substitutions.get(0).getAll();
			// The value map is linked, so required parameters come first; the defaulted part
			// follows in the order of the substitution's hash map.
			valueMap.putAll(substitutionMapping);
		}

		return McVariableResolver.create(valueMap);
	}

	/**
	 * Every argument is evaluated eagerly and in order. The first evaluator failure is rethrown as
	 * an error that names the argument expression.
	 */
	private MiList<McDataValue> evaluateArguments(final MiEvaluationContext evaluationContext) {
		final MiList<McDataValue> argumentsEvaluated = McTypeSafe.createArrayList();

		for(final MiExpression<McDataValue> argument : this.arguments){
			try{
				final McDataValue argumentEvaluated = argument.eval(evaluationContext);
				argumentsEvaluated.add(argumentEvaluated);
			} catch(final McEvaluatorException e){
				throw McError.create("It was not possible to evaluate the view argument: " + argument, e);
			}
		}

		return argumentsEvaluated;
	}

	private boolean isWithoutDefaultAt(final MiList<MiViewParameter> parameterList, final int index) {
		return parameterList.get(index).getDefaultValue().isNone();
	}

	// find possible substitutions for function parameters (params: with default values)
	private MiList<Substitution> findSubstitutions(final MiList<MiViewParameter> params, final MiList<McDataValue> args, final MiEvaluationContext evaluationContext) {
		// Callers reach this only with a non-empty parameter list; recursion stops before the tail
		// becomes empty.
		McAssert.assertFalse(params.isEmpty(), "There should be parameters to substitute");

		final boolean areNoArgumentsToSubstitute = args.isEmpty();
		// With no arguments left, the only possibility is that every remaining parameter takes its
		// default, so there is exactly one result.
		if(areNoArgumentsToSubstitute){
			return substituteFromParamsDefaultValues(params, evaluationContext);
		} else{
			final MiList<Substitution> allSubstitutions = McTypeSafe.createArrayList();

			// #1 -- try to consume head of params (and recursively go over the tail of params, if any) with the assumption that head is not substituted by head of args
			// This is possible iff there is more params than args, meaning there is some room for params' default values to be applied
			final boolean moreParamsThanArgs = params.size() > args.size();
			if(moreParamsThanArgs){
				allSubstitutions.addAll(substituteFromParamsHead(params, args, evaluationContext));
			}

			// #2 -- do not consume head of params (and recursively go over the tail of params, if any), substituting it by head of args
			// This is possible iff head of args is of the expected type of head of params
			final McDataValue argsHead = args.get(0);
			final MiViewParameter paramsHead = params.get(0);
			final boolean headTypesMatch = argsHead.getType().isType(paramsHead.getType());
			if(headTypesMatch){
				allSubstitutions.addAll(substituteFromArgsHead(params, args, evaluationContext));
			}

			// This can be empty: with equal counts and a head type mismatch, neither branch
			// applies, and the single-substitution check then fails.
			return allSubstitutions;
		}

	}

	private MiList<Substitution> substituteFromParamsDefaultValues(final MiList<MiViewParameter> params, final MiEvaluationContext evaluationContext) {
		final Substitution s = new Substitution();
		for(final MiViewParameter param : params){
			final McDataValue evaluatedParamDefaultValue = evaluateParameterDefaultValue(param, evaluationContext);
			s.add(param.getName(), evaluatedParamDefaultValue);
		}
		return McTypeSafe.createArrayList(s);
	}

	/**
	 * The head takes its default, and the same arguments are offered to the tail. The default is
	 * evaluated once and added to every substitution found for the tail.
	 */
	private MiList<Substitution> substituteFromParamsHead(final MiList<MiViewParameter> params, final MiList<McDataValue> args, final MiEvaluationContext evaluationContext) {
		final MiList<Substitution> substitutionsUsingParamsHead = McTypeSafe.createArrayList();
		final MiViewParameter paramsHead = params.get(0);
		final McDataValue evaluatedParamHeadDefaultValue = evaluateParameterDefaultValue(paramsHead, evaluationContext);
		final MiList<MiViewParameter> paramsTail = params.subListTS(1, params.size());

		final boolean areMoreParams = paramsTail.size() > 0;
		if(areMoreParams){
			// Each substitution returned by the recursion is a new object, so adding the head to
			// it in place only affects this result list.
			final MiList<Substitution> substitutedFromParamsTail = findSubstitutions(paramsTail, args, evaluationContext);
			for(final Substitution s : substitutedFromParamsTail){
				s.add(paramsHead.getName(), evaluatedParamHeadDefaultValue);
			}

			substitutionsUsingParamsHead.addAll(substitutedFromParamsTail);
		} else{
			substitutionsUsingParamsHead.add(new Substitution(paramsHead.getName(), evaluatedParamHeadDefaultValue));
		}

		return substitutionsUsingParamsHead;
	}

	/**
	 * The head argument is bound to the head parameter, and the search continues on both tails.
	 * When the parameter tail is empty, the argument list has exactly one element, by the count
	 * rule in findSubstitutions.
	 */
	private MiList<Substitution> substituteFromArgsHead(final MiList<MiViewParameter> params, final MiList<McDataValue> args, final MiEvaluationContext evaluationContext) {
		final MiList<Substitution> substitutionsUsingArgsHead = McTypeSafe.createArrayList();
		final McDataValue argsHead = args.get(0);
		final MiViewParameter paramsHead = params.get(0);
		final MiList<MiViewParameter> paramsTail = params.subListTS(1, params.size());

		final boolean areMoreParams = paramsTail.size() > 0;
		if(areMoreParams){
			final MiList<McDataValue> argsTail = args.subListTS(1, args.size());
			final MiList<Substitution> substitutedFromParamsTail = findSubstitutions(paramsTail, argsTail, evaluationContext);
			for(final Substitution s : substitutedFromParamsTail){
				s.add(paramsHead.getName(), argsHead);
			}

			substitutionsUsingArgsHead.addAll(substitutedFromParamsTail);
		} else{
			substitutionsUsingArgsHead.add(new Substitution(paramsHead.getName(), argsHead));
		}

		return substitutionsUsingArgsHead;
	}

	private void assertOneValidSubstitution(
			final MiList<Substitution> substitutions,
			final MiList<MiViewParameter> parametersWithDefault,
			final MiList<McDataValue> argumentList) {
		McAssert.assertTrue(substitutions.size() == 1, "There should be exactly one substitution for the view parameters with the default value, but there are {}. Valid substitutions: {}",
				substitutions.size(), substitutions);
		// Each recursion step adds exactly one parameter name, so the size check confirms that
		// every parameter with a default received a value.
		final boolean correctSubstitution = substitutions.get(0).getAll().size() == parametersWithDefault.size();
		McAssert.assertTrue(correctSubstitution, "The number of parameters passed to the view is not correct: {}", argumentList);
	}

	/**
	 * The default expression is evaluated in the caller's context, and its result must satisfy the
	 * parameter's declared type. This is asserted even for a parameter that reaches the search
	 * without a default.
	 */
	private McDataValue evaluateParameterDefaultValue(final MiViewParameter parameter, final MiEvaluationContext evaluationContext) {
		McAssert.assertTrue(parameter.getDefaultValue().isDefined(),
				"Default value for parameter {} should be defined", parameter.getName());
		final MiExpression<McDataValue> defaultValue = parameter.getDefaultValue().get();
		try{
			final McDataValue defaultValueEvaluated = defaultValue.eval(evaluationContext);

			final MiDataType evaluatedExpressionType = defaultValueEvaluated.getType();
			McAssert.assertTrue(evaluatedExpressionType.isType(parameter.getType()),
					"The specified default attribute expression {} for parameter {} evaluates to type {}, but expected type {}",
					defaultValue.getTree(), parameter.getName(), evaluatedExpressionType, parameter.getType());

			return defaultValueEvaluated;
		} catch(final McEvaluatorException e){
			throw McError.create("Error evaluating parameter " + parameter.getName() + " default attribute value: " + defaultValue.getTree(), e);
		}
	}

	/**
	 * A mutable mapping from parameter name to value. add returns this, and the recursion extends
	 * existing substitutions in place.
	 */
	private class Substitution {

		private final MiMap<MiKey, McDataValue> mapping = McTypeSafe.createHashMap();

		public Substitution() {
		}

		public Substitution(final MiKey name, final McDataValue value) {
			add(name, value);
		}

		public MiMap<MiKey, McDataValue> getAll() {
			return this.mapping;
		}

		public Substitution add(final MiKey name, final McDataValue value) {
			this.mapping.put(name, value);
			return this;
		}

		@Override
		public String toString() {
			return "Substitution: [" + this.mapping + "]";
		}
	}

}
