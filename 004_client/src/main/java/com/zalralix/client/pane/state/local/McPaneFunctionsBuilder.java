/*
 * Builds the expression functions that pane expressions can call, and returns them as a function
 * resolver. The static buildPaneFunctions creates a private builder around one pane state,
 * registers each function into a name-to-evaluable map, and wraps that map in a resolver with the
 * default namespace. Most functions use McPanePropertyEvaluator. It reads the captured pane state
 * each time the function is evaluated, so results follow the pane's current mode, fields, layout
 * filter, workspace and action specs rather than their values at build time. Every function is
 * registered under a different name.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction;
import com.zalralix.expression.providedfunctions.MiProvidedFunction;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.McValueConversionUtil;

import java.util.Iterator;

public final class McPaneFunctionsBuilder {

	/**
	 * Turns a pane field into an unlimited string value holding its model name. visibleFields uses
	 * it to map the filtered fields to values. The single enum constant gives one shared,
	 * stateless instance.
	 */
	private enum McPaneFieldName implements MiFunction<MiPaneFieldState, McStringDataValue> {
		INSTANCE;

		@Override
		public McStringDataValue apply(MiPaneFieldState field) {
			MiKey fieldName = field.getModelName();
			return McStringDataValue.createUnlimited(fieldName.asString());
		}
	}

	/**
	 * Evaluation strategy behind inEmpty, inCreate and inUpdate. Each of the three gets its own
	 * instance, bound to the pane state and to one expected mode.
	 */
	private static class McPaneStateModeEvaluator implements McBaseProvidedFunction.MiEvaluationStrategy<McBooleanDataValue> {

		private final McPaneStateZalralix paneState;
		private final MePaneState expectedPaneMode;

		public McPaneStateModeEvaluator(McPaneStateZalralix paneState, MePaneState paneMode) {
			this.paneState = paneState;
			this.expectedPaneMode = paneMode;
		}

		/**
		 * The evaluation takes no arguments so the MiList is empty.
		 */
		@Override
		public McBooleanDataValue evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
			MePaneState actualPaneMode = paneState.getPaneMode();
			// True only when the pane's current mode is the one this instance was built for. For
			// example, the instance built for INIT yields false while the pane is in EXIST.
			boolean inEmpty = actualPaneMode == expectedPaneMode;
			return McBooleanDataValue.create(inEmpty);
		}

	}

	/**
	 * Names under which these two functions are registered in the resolver.
	 */
	public static final String EMPTY_VALUE_MARKER_FUNCTION_NAME = "emptyValueMarker";
	public static final String CAN_FIELD_BE_OPEN_FUNCTION_NAME = "canFieldBeOpen";

	// This always operates on the current row. We thus hard-code the row-index.
	private static final MiOpt<MiModelIndex> CARD_INDEX = McOpt.<MiModelIndex>opt(McModelIndex.create());

	/**
	 * Built once and shared by every builder. It ignores its context and arguments and returns the
	 * client text's empty-value marker as an unlimited string.
	 */
	private static final MiProvidedFunction<McStringDataValue> EMPTY_VALUE_MARKER_FUNCTION =
			McBaseProvidedFunction.functionBuilder(EMPTY_VALUE_MARKER_FUNCTION_NAME, McStringDataValue.class, new McBaseProvidedFunction.MiEvaluationStrategy<McStringDataValue>() {
				@Override
				public McStringDataValue evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
					MiText emptyValueMarker = McClientText.emptyValueMarker();
					return McStringDataValue.createUnlimited(emptyValueMarker.asString());
				}
			}).build();
	/**
	 * Pane state handed to every evaluator created here. Evaluators query it on each call instead
	 * of copying values from it.
	 */
	private final McPaneStateZalralix paneState;
	/**
	 * Function name to evaluable. addFunction fills it during buildPaneFunctions, and
	 * getPaneFunctions wraps it.
	 */
	private final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functions;

	// ----------------------------------------------------------------------------
	// Instantiation
	// ----------------------------------------------------------------------------
	private McPaneFunctionsBuilder(McPaneStateZalralix paneState) {
		this.functions = McTypeSafe.createHashMap();
		this.paneState = paneState;
	}

	/**
	 * Each call makes a fresh builder and map, so resolvers built for different panes share no
	 * entries.
	 */
	public static MiFunctionResolver buildPaneFunctions(McPaneStateZalralix paneState) {
		McPaneFunctionsBuilder builder = new McPaneFunctionsBuilder(paneState);
		builder.buildPaneFunctions();
		return builder.getPaneFunctions();
	}

	/**
	 * Wraps whatever the map holds at the time of the call. Through the static entry point it runs
	 * only after every function has been added.
	 */
	public MiFunctionResolver getPaneFunctions() {
		return McFunctionResolver.createWithDefaultNamespace(functions);
	}

	// ----------------------------------------------------------------------------
	// Internal methods
	// ----------------------------------------------------------------------------
	private void buildPaneFunctions() {
		// Define expressions
		initEmptyValueMarkerFunction();
		// Each init method registers under a name no other uses, so the order of these calls does
		// not change the resulting map.
		initPaneStateFunctions();
		initHasWorkspaceFunction();
		initWorkspaceFunction();
		initContainerFunction();
		initPaneFunction();
		initEntityFunction();
		initIsSelectedOptionFunction();
		initSelectedOptionFunction();
		initFieldTitleFunction();
		initVisibleFieldTitlesFunction();
		initVisibleFieldsFunction();
		initCanFieldBeOpenFunction();
		initIsActionEnabledFunction();
	}

	private void initEmptyValueMarkerFunction() {
		addFunction(EMPTY_VALUE_MARKER_FUNCTION);
	}

	/**
	 * Registers canFieldBeOpen(fieldName). It yields true when the pane model has a field with
	 * that model name and that field can be open in either update (EXIST) or create (INIT) mode.
	 */
	private void initCanFieldBeOpenFunction() {
		MiProvidedFunction<McBooleanDataValue> canFieldBeOpenFunction =
				McBaseProvidedFunction.functionBuilder(CAN_FIELD_BE_OPEN_FUNCTION_NAME,
						McBooleanDataValue.class,
						new McPanePropertyEvaluator<McBooleanDataValue>(paneState) {

							@Override
							protected McBooleanDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								// The arg checker declares one mandatory STRING argument, which
								// this cast relies on. Any ClassCastException or missing argument
								// is turned into McEvaluatorException by
								// McPanePropertyEvaluator.evaluate.
								McStringDataValue fieldNameValue = (McStringDataValue) arguments.get(0);
								MiKey fieldName = McKey.key(fieldNameValue.getAsString());
								boolean result = canFieldBeOpen(fieldName, currentPaneState);
								return McBooleanDataValue.create(result);
							}

							private boolean canFieldBeOpen(MiKey fieldName, McPaneStateZalralix currentPaneState) {
								// Only the first entry returned by getField is examined. An
								// unknown field name gives an empty iterator and so false.
								Iterator<MiWrap<MiFieldModel4State>> iterator = currentPaneState.getPaneModel().getField(fieldName).iterator();
								if (iterator.hasNext()) {
									MiWrap<MiFieldModel4State> wrappedField = iterator.next();
									if (canBeOpenInExist(wrappedField, currentPaneState) || canBeOpenInInit(wrappedField, currentPaneState)) {
										return true;
									}
								}
								return false;
							}

							// A layout without an update action makes the field count as not
							// openable in exist mode, whatever the field's own settings.
							private boolean canBeOpenInExist(MiWrap<MiFieldModel4State> fieldModel, McPaneStateZalralix currentPaneState) {
								if (!currentPaneState.layoutHasUpdateAction()) {
									return false;
								}

								// A field closed in exist mode still counts as openable when
								// search is enabled for it in EXIST on the current row. For
								// example, closed=true and search=true give closedInExist=false,
								// so the result is true.
								boolean closedInExist = fieldModel.unwrap().isClosedInExistMode() &&
										!fieldModel.unwrap().isSearchEnabled(CARD_INDEX, MePaneState.EXIST);
								return !closedInExist;
							}

							// Mirrors canBeOpenInExist for create mode. The layout must have a
							// create action, and the INIT closed and search flags are used.
							private boolean canBeOpenInInit(MiWrap<MiFieldModel4State> fieldModel, McPaneStateZalralix currentPaneState) {
								if (!currentPaneState.layoutHasCreateAction()) {
									return false;
								}

								boolean closedInInit = fieldModel.unwrap().isClosedInInitMode() &&
										!fieldModel.unwrap().isSearchEnabled(CARD_INDEX, MePaneState.INIT);
								return !closedInInit;
							}

						})
						.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker(CAN_FIELD_BE_OPEN_FUNCTION_NAME, MiDataType.MeType.STRING))
						.parameters(McExpressionUtil.params("fieldName"))
						.build();

		addFunction(canFieldBeOpenFunction);
	}

	private void initVisibleFieldTitlesFunction() {
		String visibleFieldTitlesFunctionName = "visibleFieldTitles";
		// Registers visibleFieldTitles(). It takes no arguments and returns a map from each
		// visible, non-derived field's model name to its displayed title.
		MiProvidedFunction<McDataMapDataValue> visibleFieldTitlesFunction =
				McBaseProvidedFunction.functionBuilder(visibleFieldTitlesFunctionName,
						McDataMapDataValue.class,
						new McPanePropertyEvaluator<McDataMapDataValue>(paneState) {

							@Override
							protected McDataMapDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								McDataMapDataValue.McBuilder builder = McDataMapDataValue.builder();
								// Derived fields are dropped, so they never appear as keys in the
								// result.
								MiRichIterable<MiPaneFieldState> visibleFields = currentPaneState.getVisibleFields().filter(McPaneFieldPredicates.isDerived().not());
								for (MiPaneFieldState field : visibleFields) {
									McStringDataValue fieldTitle = getFieldTitle(field);
									builder.put(field.getModelName(), fieldTitle);
								}
								return builder.build();
							}

							private McStringDataValue getFieldTitle(MiPaneFieldState field) {
								// The title comes from the field's TABLE_COLUMN_HEADER secondary
								// field when one exists. Its first value is converted to a data
								// value and used only if the result is a string. In every other
								// case the field's own title is used.
								MiOpt<MiFieldState4Pane> columnHeaderFieldPtr = field.getParameterFieldState4Pane(MeSecondaryFieldType.TABLE_COLUMN_HEADER);
								if (columnHeaderFieldPtr.isDefined()) {
									MiFieldState4Pane columnHeaderField = columnHeaderFieldPtr.get();
									// Only index 0 of the header field's values is read, and
									// conversion runs with no optional argument.
									McDataValue columnHeaderValue = McValueConversionUtil.toDataValueFromValid(columnHeaderField.getValue(0),
											McOpt.none());
									// A header value that converts to any non-string data value
									// falls through to the field's title.
									if (columnHeaderValue instanceof McStringDataValue) {
										return (McStringDataValue) columnHeaderValue;
									}
								}
								return McStringDataValue.createUnlimited(field.getTitle().asString());
							}
						})
						.build();

		addFunction(visibleFieldTitlesFunction);
	}

	/**
	 * Registers fieldTitle(fieldName). It looks the name up among all pane fields, not only the
	 * visible ones, and returns that field's title. It returns the null string value when no field
	 * has that model name.
	 */
	private void initFieldTitleFunction() {
		// fieldTitle method
		MiProvidedFunction<McStringDataValue> fieldTitleFunction =
				McBaseProvidedFunction.functionBuilder("fieldTitle",
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								McStringDataValue argumentFieldNameValue = (McStringDataValue) arguments.get(0);
								MiKey argumentFieldName = McKey.key(argumentFieldNameValue.stringValue());
								MiOpt<MiPaneFieldState> fieldOpt = currentPaneState.getPaneFields().getFieldByModelName(argumentFieldName);
								if (fieldOpt.isDefined()) {
									String fieldTitle = fieldOpt.get().getTitle().asString();
									return McStringDataValue.createUnlimited(fieldTitle);
								}
								return McStringDataValue.getNull();
							}

						})
						.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker("fieldTitle", MiDataType.MeType.STRING))
						.parameters(McExpressionUtil.params("fieldName"))
						.build();

		addFunction(fieldTitleFunction);
	}

	/**
	 * Registers visibleFields(). It applies the same non-derived filter as visibleFieldTitles but
	 * yields only the fields' model names, drawn from getVisibleFieldList.
	 */
	private void initVisibleFieldsFunction() {
		// visibleFields method
		String visibleFieldsFunctionName = "visibleFields";
		MiProvidedFunction<McDataMapDataValue> visibleFieldsFunction =
				McBaseProvidedFunction.functionBuilder("visibleFields",
						McDataMapDataValue.class,
						new McPanePropertyEvaluator<McDataMapDataValue>(paneState) {

							@Override
							protected McDataMapDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {

								// fromValues builds the map value from the sequence of name
								// strings. Derived fields are filtered out before the names are
								// produced.
								return McDataMapDataValue.fromValues(
										McRichIterable.<MiPaneFieldState> wrap(currentPaneState.getVisibleFieldList())
												.filter(McPaneFieldPredicates.isDerived().not())
												.map(McPaneFieldName.INSTANCE));
							}

						})
						.build();

		addFunction(visibleFieldsFunction);
	}

	/**
	 * Registers isSelectedOption(optionName). It yields true when the current layout filter's name
	 * isLike the argument, and false when the layout has no current filter.
	 */
	private void initIsSelectedOptionFunction() {
		String isSelectedOptionFunctionName = "isSelectedOption";
		MiProvidedFunction<McBooleanDataValue> isSelectedOptionFunction =
				McBaseProvidedFunction.functionBuilder(isSelectedOptionFunctionName,
						McBooleanDataValue.class,
						new McPanePropertyEvaluator<McBooleanDataValue>(paneState) {

							@Override
							protected McBooleanDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								McStringDataValue optionName = (McStringDataValue) arguments.get(0);
								MiOpt<MiFilterOption> currentFilterPtr = currentPaneState.getCurrentLayoutFilter();
								if (currentFilterPtr.isDefined()) {
									MiFilterOption currentFilter = currentFilterPtr.get();
									// Matching uses the filter name's isLike against the argument
									// string, so the comparison rule is the one that name type
									// applies.
									boolean isSelected = currentFilter.getName().isLike(optionName.stringValue());
									return McBooleanDataValue.create(isSelected);
								} else {
									return McBooleanDataValue.create(false);
								}
							}
						})
						.parameters(McExpressionUtil.params("optionName"))
						.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker(isSelectedOptionFunctionName, MiDataType.MeType.STRING))
						.build();
		addFunction(isSelectedOptionFunction);
	}

	/**
	 * Registers selectedOption(). It returns the current layout filter's canonical name, or the
	 * null string value when no filter is set.
	 */
	private void initSelectedOptionFunction() {
		String selectedOptionFunctionName = "selectedOption";
		MiProvidedFunction<McStringDataValue> selectedOptionFunction =
				McBaseProvidedFunction.functionBuilder(selectedOptionFunctionName,
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								MiOpt<MiFilterOption> currentFilterPtr = currentPaneState.getCurrentLayoutFilter();
								if (currentFilterPtr.isDefined()) {
									MiFilterOption currentFilter = currentFilterPtr.get();
									return McStringDataValue.createUnlimited(currentFilter.getName().asCanonical());
								}
								return McStringDataValue.getNull();
							}
						})
						.build();
		addFunction(selectedOptionFunction);
	}

	/**
	 * Three mode tests share McPaneStateModeEvaluator. inEmpty checks EMPTY, inCreate checks INIT
	 * and inUpdate checks EXIST.
	 */
	private void initPaneStateFunctions() {
		addFunction(paneStateFunction("inEmpty", MePaneState.EMPTY));
		addFunction(paneStateFunction("inCreate", MePaneState.INIT));
		addFunction(paneStateFunction("inUpdate", MePaneState.EXIST));
	}

	/**
	 * Registers hasWorkspace(workspace). It asks the workspace path, obtained from the pane's
	 * workspace callback, whether it contains a workspace keyed by the argument string.
	 */
	private void initHasWorkspaceFunction() {
		// hasWorkspace method
		String hasWorkspaceFunctionName = "hasWorkspace";
		MiProvidedFunction<McBooleanDataValue> hasWorkspaceFunction =
				McBaseProvidedFunction.functionBuilder(hasWorkspaceFunctionName,
						McBooleanDataValue.class,
						new McPanePropertyEvaluator<McBooleanDataValue>(paneState) {

							@Override
							protected McBooleanDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								McStringDataValue workspace = (McStringDataValue) arguments.get(0);
								String expectedWorkspaceName = workspace.stringValue();
								MiWorkspacePath workspacePath = currentPaneState.getWsCallBack().getWorkspacePath();
								boolean hasWorkspace = workspacePath.hasWorkspace(McKey.key(expectedWorkspaceName));
								return McBooleanDataValue.create(hasWorkspace);
							}

						})
						.parameters(McExpressionUtil.params("workspace"))
						.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker(hasWorkspaceFunctionName, MiDataType.MeType.STRING))
						.build();

		addFunction(hasWorkspaceFunction);
	}

	/**
	 * Registers workspace(). It returns the canonical name of the pane's workspace, read through
	 * the workspace callback on every call.
	 */
	private void initWorkspaceFunction() {
		// workspace method
		MiProvidedFunction<McStringDataValue> workspaceFunction =
				McBaseProvidedFunction.functionBuilder("workspace",
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								return McStringDataValue.createUnlimited(currentPaneState.getWsCallBack().getWorkspaceName().asCanonical());
							}
						})
						.build();
		addFunction(workspaceFunction);
	}

	/**
	 * Registers container(). It returns the canonical full name of the container that holds the
	 * pane model's container pane, with false passed to getFullName.
	 */
	private void initContainerFunction() {
		MiProvidedFunction<McStringDataValue> containerFunction =
				McBaseProvidedFunction.functionBuilder("container",
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								return McStringDataValue.createUnlimited(currentPaneState.getPaneModel()
										.getContainerPaneName().getContainerName().getFullName(false).asCanonical());
							}
						})
						.build();
		addFunction(containerFunction);
	}

	/**
	 * Registers pane(). It returns the canonical name of the pane state itself.
	 */
	private void initPaneFunction() {
		MiProvidedFunction<McStringDataValue> paneFunction =
				McBaseProvidedFunction.functionBuilder("pane",
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								return McStringDataValue.createUnlimited(currentPaneState.getName().asCanonical());
							}
						})
						.build();
		addFunction(paneFunction);
	}

	/**
	 * Registers entity(). It returns the canonical entity name of the pane model.
	 */
	private void initEntityFunction() {
		MiProvidedFunction<McStringDataValue> entityFunction =
				McBaseProvidedFunction.functionBuilder("entity",
						McStringDataValue.class,
						new McPanePropertyEvaluator<McStringDataValue>(paneState) {

							@Override
							protected McStringDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								return McStringDataValue.createUnlimited(currentPaneState.getPaneModel().getEntityName().asCanonical());
							}
						})
						.build();
		addFunction(entityFunction);
	}

	/**
	 * The function's own name becomes the key, and only its evaluable is stored.
	 */
	private void addFunction(MiProvidedFunction<? extends McDataValue> providedFunction) {
		functions.put(providedFunction.getFunctionName(), providedFunction.getFunctionEvaluable());
	}

	/**
	 * Builds one mode-test function with no parameters and registers FALSE as its default value.
	 */
	private MiProvidedFunction<McBooleanDataValue> paneStateFunction(String functionName, MePaneState paneMode) {
		McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;
		return
				McBaseProvidedFunction.functionBuilder(functionName,
						McBooleanDataValue.class,
						new McPaneStateModeEvaluator(paneState, paneMode))
						.defaultValue(defaultValue)
						.build();
	}

	/**
	 * Base for every pane property function except the mode tests and the empty-value marker. It
	 * binds the pane state once, and subclasses only implement getProperty. The evaluation context
	 * is not passed on.
	 */
	private abstract static class McPanePropertyEvaluator<FunctionResultType extends McDataValue> implements
			McBaseProvidedFunction.MiEvaluationStrategy<FunctionResultType> {
		private final McPaneStateZalralix paneState;

		public McPanePropertyEvaluator(McPaneStateZalralix paneState) {
			this.paneState = paneState;
		}

		@Override
		public FunctionResultType evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
			try {
				// The pane state captured at construction is passed in, so subclasses read it
				// through the parameter rather than a field.
				return getProperty(arguments, paneState);
			} catch (Exception e) {
				// Any exception, including bad casts, index errors on missing arguments and null
				// dereferences, is rethrown as McEvaluatorException. The original message and
				// cause are kept.
				throw new McEvaluatorException(e.getMessage(), e);
			}
		}

		/**
		 * Receives the argument list exactly as evaluate got it. It should return the function's
		 * value, or a null data value where the function defines one.
		 */
		protected abstract FunctionResultType getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState);

	}

	/**
	 * Reports whether the named action is enabled in the pane's current action specs. Unknown actions count as disabled, and CREATE is
	 * looked up as INSERT while the pane is in empty or exist mode.
	 */
	private void initIsActionEnabledFunction() {
		String isActionEnabledFunctionName = "isActionEnabled";
		MiProvidedFunction<McBooleanDataValue> isActionEnabledFunction =
				McBaseProvidedFunction.functionBuilder(isActionEnabledFunctionName,
						McBooleanDataValue.class,
						new McPanePropertyEvaluator<McBooleanDataValue>(paneState) {

							@Override
							protected McBooleanDataValue getProperty(MiList<McDataValue> arguments, McPaneStateZalralix currentPaneState) {
								McStringDataValue actionSource = (McStringDataValue) arguments.get(0);
								// The argument is keyed and passed through convert before lookup.
								// For example, while the pane is in EXIST, an argument equal to
								// CREATE's model name is looked up under INSERT's model name.
								MiKey actionSourceName = convert(McKey.key(actionSource.stringValue()), currentPaneState);
								MiMap<MiKey, MiActionSpec> actionSpecs = currentPaneState.getActions().getActionSpecs();
								// An action name with no spec in the pane's current actions falls
								// through to FALSE below.
								MiOpt<MiActionSpec> actionSpec = actionSpecs.getOptTS(actionSourceName);
								if (actionSpec.isDefined()) {
									return McBooleanDataValue.create(actionSpec.get().isEnabled());
								}
								return McBooleanDataValue.FALSE;
							}

							private MiKey convert(MiKey actionSourceName, McPaneStateZalralix currentPaneState) {
								if (actionSourceName.equalsTS(MeStandardPaneAction.CREATE.getModelName())) {
									// In INIT mode, or any mode other than EMPTY and EXIST, CREATE
									// is looked up under its own name.
									if (currentPaneState.getPaneMode() == MePaneState.EMPTY || currentPaneState.getPaneMode() == MePaneState.EXIST) {
										return MeStandardPaneAction.INSERT.getModelName();
									}
								}

								return actionSourceName;
							}
						})
						.parameters(McExpressionUtil.params("actionSource"))
						.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker(isActionEnabledFunctionName, MiDataType.MeType.STRING))
						.build();
		addFunction(isActionEnabledFunction);
	}

}
