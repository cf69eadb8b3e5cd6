/*
 * Supplies expression-function resolvers for four field functions, field, fieldValue, isFramed and
 * isLayoutField, each looked up by its name in the default namespace. When there is neither a
 * field state nor a defined model name, one shared dummy resolver returns fixed expressions: a
 * string constant, a constant popup value, true and false. Otherwise a per-field resolver builds
 * each function the first time it is asked for and then caches it. field and fieldValue are parsed
 * from the model name, while isFramed and isLayoutField read the field state each time they are
 * evaluated. Each of these falls back to the dummy version when its input is missing, and any
 * other name resolves to none.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

public final class McFieldFunctionsUtil {

	/**
	 * Unqualified names as written in expressions; the qualified keys below are what
	 * resolveFunction compares against.
	 */
	public static final String FIELD_FUNCTION_NAME = "field";
	public static final String FIELD_VALUE_FUNCTION_NAME = "fieldValue";
	public static final String IS_FRAMED_FUNCTION_NAME = "isFramed";
	public static final String IS_LAYOUT_FIELD_FUNCTION_NAME = "isLayoutField";

	/**
	 * Qualified once at class load with the default namespace, so a lookup matches only when the
	 * requested key carries that namespace.
	 */
	private static final MiKey QUALIFIED_FIELD_FUNCTION_NAME = McFunctionResolver.qualifyWithDefaultNamespace(FIELD_FUNCTION_NAME);
	private static final MiKey QUALIFIED_FIELD_VALUE_FUNCTION_NAME = McFunctionResolver.qualifyWithDefaultNamespace(FIELD_VALUE_FUNCTION_NAME);
	private static final MiKey QUALIFIED_IS_FRAMED_FUNCTION_NAME = McFunctionResolver.qualifyWithDefaultNamespace(IS_FRAMED_FUNCTION_NAME);
	private static final MiKey QUALIFIED_IS_LAYOUT_FIELD_FUNCTION_NAME = McFunctionResolver.qualifyWithDefaultNamespace(IS_LAYOUT_FIELD_FUNCTION_NAME);

	private McFieldFunctionsUtil() {}

	/**
	 * The dummy is used only when both inputs are missing; a field state with an undefined name,
	 * or a name without a field state, still gets a per-field resolver.
	 */
	public static MiFunctionResolver fieldFunctions(MiOpt<MiPaneFieldState> fieldPtr, MiKey fieldModelName) {
		if (fieldModelName.isUndefined() && !fieldPtr.isDefined()) {
			return McDummyFieldFunctionsResolver.INSTANCE;
		} else {
			return new McFieldFunctionsResolver(fieldPtr, fieldModelName);
		}
	}

	/**
	 * No field state is available here, so the returned resolver's isFramed and isLayoutField
	 * always fall back to the dummy versions.
	 */
	public static MiFunctionResolver fieldFunctions(MiKey fieldModelName) {
		if (fieldModelName.isUndefined()) {
			return McDummyFieldFunctionsResolver.INSTANCE;
		} else {
			return new McFieldFunctionsResolver(McOpt.<MiPaneFieldState> none(), fieldModelName);
		}
	}

	/**
	 * A singleton that builds its four expressions once, when the enum is initialized; a parse
	 * failure is wrapped by McError.create and thrown from the constructor.
	 */
	private enum McDummyFieldFunctionsResolver implements MiFunctionResolver {
		INSTANCE;

		private final MiOpt<MiEvaluable<? extends McDataValue>> fieldFunctionPtr;
		private final MiOpt<MiEvaluable<? extends McDataValue>> fieldValueFunctionPtr;
		private final MiOpt<MiEvaluable<? extends McDataValue>> isFramedFunctionPtr;
		private final MiOpt<MiEvaluable<? extends McDataValue>> isLayoutFieldFunctionPtr;

		McDummyFieldFunctionsResolver() {
			try {
				fieldFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createDummyFieldFunction());
				fieldValueFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createDummyFieldValueFunction());
				isFramedFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createDummyIsFieldAsLabelFunction());
				isLayoutFieldFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createDummyIsLayoutFieldFunction());
			} catch (McParserException e) {
				throw McError.create(e);
			}
		}

		private static MiExpression<McStringDataValue> createDummyFieldFunction() throws McParserException {
			// Parsed with McStringDataValue as the expected result type, so field always yields a
			// string.
			return McExpressionParser.parser("''", McStringDataValue.class).parse();
		}

		private static MiExpression<McDataValue> createDummyFieldValueFunction() {
			// Binds a constant popup value to a local name and returns that name, so fieldValue
			// evaluates to the same value every time.
			return McExpressionUtil.let(McExpressionUtil.val("dummyValue", McPopupDataValue.create(McKey.key("#"), McKey.key("#"), Integer.MAX_VALUE))).in("dummyValue", McDataValue.class);
		}

		private static MiExpression<McBooleanDataValue> createDummyIsFieldAsLabelFunction() {
			return McExpressionUtil.TRUE;
		}

		private static MiExpression<McBooleanDataValue> createDummyIsLayoutFieldFunction() {
			return McExpressionUtil.FALSE;
		}

		@Override
		public MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(MiKey functionName) {
			if (functionName.equalsTS(QUALIFIED_FIELD_FUNCTION_NAME)) {
				return fieldFunctionPtr;
			} else if (functionName.equalsTS(QUALIFIED_FIELD_VALUE_FUNCTION_NAME)) {
				return fieldValueFunctionPtr;
			} else if (functionName.equalsTS(QUALIFIED_IS_FRAMED_FUNCTION_NAME)) {
				return isFramedFunctionPtr;
			} else if (functionName.equalsTS(QUALIFIED_IS_LAYOUT_FIELD_FUNCTION_NAME)) {
				return isLayoutFieldFunctionPtr;
			} else {
				return McOpt.none();
			}
		}
	}

	/**
	 * Each function slot starts as none and is filled by its initializer on first lookup; the
	 * cached evaluable is then returned on every later lookup by this instance.
	 */
	static final class McFieldFunctionsResolver implements MiFunctionResolver {
		private final MiOpt<MiPaneFieldState> fieldStatePtr;
		private final MiKey fieldName;
		private MiOpt<MiEvaluable<? extends McDataValue>> fieldFunctionPtr;
		private MiOpt<MiEvaluable<? extends McDataValue>> fieldValueFunctionPtr;
		private MiOpt<MiEvaluable<? extends McDataValue>> isFramedFunctionPtr;
		private MiOpt<MiEvaluable<? extends McDataValue>> isLayoutFieldFunctionPtr;

		private McFieldFunctionsResolver(MiOpt<MiPaneFieldState> fieldStatePtr, MiKey fieldName) {
			this.fieldStatePtr = fieldStatePtr;
			this.fieldName = fieldName;
			this.fieldFunctionPtr = McOpt.none();
			this.fieldValueFunctionPtr = McOpt.none();
			this.isFramedFunctionPtr = McOpt.none();
			this.isLayoutFieldFunctionPtr = McOpt.none();
		}

		@Override
		public MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(MiKey functionName) {
			if (functionName.equalsTS(QUALIFIED_FIELD_FUNCTION_NAME)) {
				initializeFieldFunction();
				return fieldFunctionPtr;
			} else if (fieldName.isDefined() && functionName.equalsTS(QUALIFIED_FIELD_VALUE_FUNCTION_NAME)) {
				initializeFieldValueFunction();
				return fieldValueFunctionPtr;
			} else if (functionName.equalsTS(QUALIFIED_IS_FRAMED_FUNCTION_NAME)) {
				initializeIsFramedFunction();
				return isFramedFunctionPtr;
			} else if (functionName.equalsTS(QUALIFIED_IS_LAYOUT_FIELD_FUNCTION_NAME)) {
				initializeIsLayoutFieldFunction();
				return isLayoutFieldFunctionPtr;
			} else {
				return McOpt.none();
			}
		}

		private void initializeFieldFunction() {
			if (!fieldFunctionPtr.isDefined()) {
				// With a defined name the function is built from it; otherwise the dummy's
				// function is shared.
				if (fieldName.isDefined()) {
					fieldFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createFieldFunction());
				} else {
					fieldFunctionPtr = McDummyFieldFunctionsResolver.INSTANCE.fieldFunctionPtr;
				}
			}
		}

		private void initializeFieldValueFunction() {
			if (!fieldValueFunctionPtr.isDefined()) {
				if (fieldName.isDefined()) {
					// Reached only with a defined name, because resolveFunction checks fieldName
					// before calling this initializer.
					fieldValueFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createFieldValueFunction());
				} else {
					fieldFunctionPtr = McDummyFieldFunctionsResolver.INSTANCE.fieldFunctionPtr;
				}
			}
		}

		private void initializeIsFramedFunction() {
			if (!isFramedFunctionPtr.isDefined()) {
				// Without a field state there is nothing to read the framed flag from, so the
				// dummy's constant true is used instead.
				if (fieldStatePtr.isDefined()) {
					MiPaneFieldState fieldState = fieldStatePtr.get();
					isFramedFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createIsFramedFunction(fieldState));
				} else {
					isFramedFunctionPtr = McDummyFieldFunctionsResolver.INSTANCE.isFramedFunctionPtr;
				}
			}
		}

		private void initializeIsLayoutFieldFunction() {
			if (!isLayoutFieldFunctionPtr.isDefined()) {
				// Without a field state the dummy's constant false is used instead.
				if (fieldStatePtr.isDefined()) {
					MiPaneFieldState fieldState = fieldStatePtr.get();
					isLayoutFieldFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(createIsLayoutFieldFunction(fieldState));
				} else {
					isLayoutFieldFunctionPtr = McDummyFieldFunctionsResolver.INSTANCE.isLayoutFieldFunctionPtr;
				}
			}
		}

		private MiEvaluable<? extends McDataValue> createFieldFunction() {
			try {
				// Wrapping the canonical name in double quotes makes it a string literal, so for a
				// field named amount the expression evaluates to the text amount.
				return McExpressionParser.parser('"' + fieldName.asCanonical() + '"', McDataValue.class).parse();
			} catch (McParserException e) {
				throw McError.create(e); // parsing a quoted field name, should never fail
			}
		}

		private MiEvaluable<? extends McDataValue> createFieldValueFunction() {
			try {
				// Parsed without quotes, so the canonical name is read as an expression rather
				// than as literal text.
				return McExpressionParser.parser(fieldName.asCanonical(), McDataValue.class).parse();
			} catch (McParserException e) {
				throw McError.create(e); // parsing a field name, should never fail
			}
		}

		private MiEvaluable<? extends McDataValue> createIsFramedFunction(final MiPaneFieldState fieldState) {
			return McBaseProvidedFunction
				.functionBuilder(IS_FRAMED_FUNCTION_NAME, McDataValue.class, new McBaseProvidedFunction.MiEvaluationStrategy<McDataValue>() {
					@Override
					public McDataValue evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
						// The field state is read at evaluation time, not when the function is
						// built, so later changes to framed show up; the arguments are ignored.
						boolean framed = fieldState.getFramed();
						return McBooleanDataValue.create(framed);
					}
				})
				.build().getFunctionEvaluable();
		}

		private MiEvaluable<? extends McDataValue> createIsLayoutFieldFunction(final MiPaneFieldState fieldState) {
			return McBaseProvidedFunction
				.functionBuilder(IS_LAYOUT_FIELD_FUNCTION_NAME, McDataValue.class, new McBaseProvidedFunction.MiEvaluationStrategy<McDataValue>() {
					@Override
					public McDataValue evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
						// True when the pane's default fields contain a field whose model name
						// equals this field's, checked afresh on each evaluation.
						MiKey modelName = fieldState.getModelName();
						MiPaneStateZalralix paneState = fieldState.getPaneState();
						boolean exists = paneState.getDefaultFields().exists(McPaneFieldPredicates.hasModelName(modelName));
						return McBooleanDataValue.create(exists);
					}
				})
				.build().getFunctionEvaluable();
		}
	}

}
