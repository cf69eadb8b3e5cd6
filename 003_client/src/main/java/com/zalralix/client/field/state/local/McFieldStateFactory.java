/*
 * Builds the client-side field states for a pane through one eagerly created shared instance.
 * createField unwraps the field model and dispatches on its data type with a visitor, returning a
 * state class matched to that type. Real values split into time-duration or decimal states
 * depending on the GUI value type and the model's subtype. Popups receive their data type instead
 * of the label flag. Data maps are rejected by createField and go through createDataMapField,
 * which accepts only chart widget types. Labels, derived fields and layout builders are created
 * directly from their arguments.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.McDataMapDataType;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataTypeVisitor;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeFieldSubType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.MeGuiWidgetType;

public final class McFieldStateFactory implements MiFieldStateFactory {

	/**
	 * Created at class load, so getInstance needs no lazy setup or locking.
	 */
	private static McFieldStateFactory instance = new McFieldStateFactory();

	/**
	 * The private constructor keeps the single shared instance the only one.
	 */
	private McFieldStateFactory() {}

	public static MiFieldStateFactory getInstance() {
		return instance;
	}

	@Override
	public MiFieldState4Pane createField(
		final MiWrap<MiFieldModel4State> wrappedFieldModel,
		final MiFieldState4Pane.MiCallBack callback,
		final boolean isLabel,
		final MeGuiValueType fieldGuiType) {

		final MiFieldModel4State fieldModel = wrappedFieldModel.unwrap();
		return fieldModel.getType().accept(new MiDataTypeVisitor<MiFieldState4Pane, McError>() {
			@Override
			public MiFieldState4Pane visitAmount(final McAmountDataType type) {
				return new McAmountFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitBoolean(final McBooleanDataType type) {
				return new McBooleanFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitDate(final McDateDataType type) {
				return new McDateFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitInteger(final McIntegerDataType type) {
				return new McIntegerFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitReal(final McRealDataType type) {
				// An explicit REAL GUI type always yields a decimal state; otherwise either the
				// GUI type or the model subtype being TIME_DURATION is enough. Example: GUI type
				// REAL with subtype TIME_DURATION gives a decimal state, while GUI type
				// TIME_DURATION with any subtype gives a duration state.
				final boolean isTimeDuration = fieldGuiType != MeGuiValueType.REAL && (fieldGuiType == MeGuiValueType.TIME_DURATION || fieldModel.getSubtype() == MeFieldSubType.TIME_DURATION);
				return isTimeDuration ? new McTimeDurationFieldState(callback, fieldModel, isLabel) : new McDecimalFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitString(final McStringDataType type) {
				return new McStringFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitTime(final McTimeDataType type) {
				return new McTimeFieldState(callback, fieldModel, isLabel);
			}

			@Override
			public MiFieldState4Pane visitPopup(final McPopupDataType type) {
				// Unlike the other states, the popup state gets the popup data type in place of
				// isLabel.
				return new McPopupFieldState(callback, fieldModel, type);
			}

			@Override
			public MiFieldState4Pane visitDataMap(final McDataMapDataType type) {
				// Data map fields cannot be built here; createDataMapField handles them with a
				// data source and widget type.
				throw McError.createNotSupported();
			}
		});
	}

	@Override
	public MiFieldState4Pane createLabel(
		final MiKey modelName,
		final MiTitleExpression titleExpression,
		final MiFieldState4Pane.MiCallBack callback) {
		return new McLabelFieldState(modelName, titleExpression, callback);
	}

	@Override
	public MiFieldState4Pane createDerivedField(final MiFieldState4Pane.MiCallBack paneState, final MiKey fieldName) {
		return new McDerivedFieldState(paneState, fieldName);
	}

	@Override
	public MiLayoutBuilder createLayoutBuilder() {
		return new McFieldStateLayout.McBuilder();
	}

	@Override
	public MiFieldState4Pane createDataMapField(
		final MiFieldState4Pane.MiCallBack paneState,
		final MiKey fieldName,
		final MeGuiWidgetType widgetType,
		final MiDynamicDataSource<McDataMapDataValue> dataSource,
		final MeGuiValueType fieldGuiType) {
		// Only chart widget types pass; any other widget type fails the assertion with its name in
		// the message.
		McAssert.assertTrue(widgetType.isChart(), "Unsupported datamap widget type " + widgetType);
		return new McChartFieldState(paneState, fieldName, widgetType, dataSource, fieldGuiType);
	}

}
