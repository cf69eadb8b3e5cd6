/*
 * Resolves expression functions that ask about one workspace pane, building each function on its
 * first request and returning the same one after that. A resolver made by
 * createPaneFunctionResolver answers only hasNoRecords and hasNoSeed, which read the pane model.
 * One made by createChildPanesFunctionResolver answers only hasNoChildren, which reads the pane's
 * parent branch. Each function is declared with no arguments and yields a boolean data value
 * computed when the expression is evaluated, not when the function is resolved; any other name
 * resolves to none.
 */
package com.zalralix.client.workspace.model.local.expressions;

import static com.zalralix.expression.providedfunctions.McBaseProvidedFunction.NO_ARGUMENTS;
import static com.zalralix.expression.providedfunctions.McBaseProvidedFunction.nMandatoryArgumentsChecker;
import static com.zalralix.util.McOpt.none;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.functions.McCommonWorkspaceFunctions;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction.McFunctionBuilder;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction.MiEvaluationStrategy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public final class McWorkspacePaneFunctionResolver implements MiFunctionResolver {
	
	private	static final String BASE_HAS_NO_CHILDREN_FUNCTION_NAME	= "hasNoChildren";
	
	/**
	 * resolveFunction compares incoming names against this namespace-qualified key, while the
	 * built function itself is named with the unqualified base name.
	 */
	public	static final MiKey	HAS_NO_CHILDREN_FUNCTION_NAME		= McFunctionResolver.qualifyWithDefaultNamespace(BASE_HAS_NO_CHILDREN_FUNCTION_NAME);
	
	public	static McWorkspacePaneFunctionResolver createPaneFunctionResolver(final MiWorkspacePane workspacePaneModel) {
		return new McWorkspacePaneFunctionResolver(workspacePaneModel, false);
	}
	
	public	static McWorkspacePaneFunctionResolver createChildPanesFunctionResolver(final MiWorkspacePane workspacePaneModel) {
		return new McWorkspacePaneFunctionResolver(workspacePaneModel, true);
	}
	
	private	final MiWorkspacePane								workspacePaneModel;
	
	/**
	 * These three cached evaluables start as none; each initializer builds its function only while
	 * the field is still none, so a resolver builds each function at most once and returns that
	 * same value on later lookups.
	 */
	private	MiOpt<MiEvaluable<? extends McDataValue>>			hasNoRecordsFunctionPtr			= none();
	private MiOpt<MiEvaluable<? extends McDataValue>>			hasNoSeedFunctionPtr			= none();
	private MiOpt<MiEvaluable<? extends McDataValue>>			hasNoChildrenFunctionPtr		= none();
	
	/**
	 * Fixed by the factory method used; selects which of the two function sets resolveFunction
	 * will answer.
	 */
	private	final boolean										childPaneFunctions;
	
	private	McWorkspacePaneFunctionResolver(final MiWorkspacePane workspacePaneModel, final boolean childPaneFunctions) {
		this.workspacePaneModel = workspacePaneModel;
		this.childPaneFunctions = childPaneFunctions;
	}
	
	@Override
	public	MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(final MiKey functionName) {
		// The flag is tested in every branch, so a child-panes resolver asked for hasNoRecords
		// falls through to none even though the name matches.
		if (!(this.childPaneFunctions) && functionName.equalsTS(McCommonWorkspaceFunctions.HAS_NO_RECORDS_FUNCTION_NAME)) {
			this.initializeHasNoRecordsFunction();
			return this.hasNoRecordsFunctionPtr;
		} else if (!(this.childPaneFunctions) && functionName.equalsTS(McCommonWorkspaceFunctions.HAS_NO_SEED_FUNCTION_NAME)) {
			this.initializeHasNoSeedFunction();
			return this.hasNoSeedFunctionPtr;
		} else if (this.childPaneFunctions && functionName.equalsTS(HAS_NO_CHILDREN_FUNCTION_NAME)) {
			this.initializeHasNoChildrenFunction();
			return this.hasNoChildrenFunctionPtr;
		}
		return McOpt.none();
	}
	
	private	void initializeHasNoRecordsFunction() {
		if (this.hasNoRecordsFunctionPtr.isNone()) {
			// The strategy reads hasNoRecords from the pane model on each evaluation, so the
			// cached function reports the pane's current state rather than its state when the
			// function was built.
			final MiEvaluationStrategy<McBooleanDataValue> evaluationStrategy =
					new MiEvaluationStrategy<McBooleanDataValue>() {
				@Override
				public McBooleanDataValue evaluate(
						final MiEvaluationContext context,
						final MiList<McDataValue> arguments) throws McEvaluatorException {
					return McBooleanDataValue.create(McWorkspacePaneFunctionResolver.this.workspacePaneModel.getPaneModel().hasNoRecords());
				}
			};
			final McFunctionBuilder<McBooleanDataValue> functionBuilder = McBaseProvidedFunction.functionBuilder("hasNoRecords", McBooleanDataValue.class, evaluationStrategy);
			// Declares the function as taking no mandatory arguments, passing the same name used
			// for the function.
			functionBuilder.argChecker(nMandatoryArgumentsChecker("hasNoRecords", NO_ARGUMENTS));
			// The explicit type witness widens the built evaluable to the field's wildcard type
			// before it is wrapped and cached.
			this.hasNoRecordsFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>>opt(functionBuilder.build().getFunctionEvaluable());
		}
	}

	private	void initializeHasNoSeedFunction() {
		// Same lazy pattern as hasNoRecords, but the strategy reads hasNoSeed from the pane model
		// at evaluation time.
		if (this.hasNoSeedFunctionPtr.isNone()) {
			final MiEvaluationStrategy<McBooleanDataValue> evaluationStrategy =
					new MiEvaluationStrategy<McBooleanDataValue>() {
				@Override
				public McBooleanDataValue evaluate(
						final MiEvaluationContext context,
						final MiList<McDataValue> arguments) throws McEvaluatorException {
					return McBooleanDataValue.create(McWorkspacePaneFunctionResolver.this.workspacePaneModel.getPaneModel().hasNoSeed());
				}
			};
			final McFunctionBuilder<McBooleanDataValue> functionBuilder = McBaseProvidedFunction.functionBuilder("hasNoSeed", McBooleanDataValue.class, evaluationStrategy);
			functionBuilder.argChecker(nMandatoryArgumentsChecker("hasNoSeed", NO_ARGUMENTS));
			this.hasNoSeedFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>>opt(functionBuilder.build().getFunctionEvaluable());
		}
	}

	private	void initializeHasNoChildrenFunction() {
		if (this.hasNoChildrenFunctionPtr.isNone()) {
			final MiEvaluationStrategy<McBooleanDataValue> evaluationStrategy =
					new MiEvaluationStrategy<McBooleanDataValue>() {
				@Override
				public McBooleanDataValue evaluate(
						final MiEvaluationContext context,
						final MiList<McDataValue> arguments) throws McEvaluatorException {
					// A pane with no parent branch is treated as having no children, so the
					// function yields true instead of failing.
					final MiOpt<MiBranch> branch = McWorkspacePaneFunctionResolver.this.workspacePaneModel.getParentBranch();
					if (branch.isDefined()) {
						return McBooleanDataValue.create(branch.get().hasNoChildren());
					} else {
						return McBooleanDataValue.create(true);
					}
				}
			};
			// Built under the unqualified base name even though lookups in resolveFunction use the
			// namespace-qualified key.
			final McFunctionBuilder<McBooleanDataValue> functionBuilder = McBaseProvidedFunction.functionBuilder(BASE_HAS_NO_CHILDREN_FUNCTION_NAME, McBooleanDataValue.class, evaluationStrategy);
			functionBuilder.argChecker(nMandatoryArgumentsChecker(BASE_HAS_NO_CHILDREN_FUNCTION_NAME, NO_ARGUMENTS));
			this.hasNoChildrenFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>>opt(functionBuilder.build().getFunctionEvaluable());
		}
	}

}
