/*
 * Maps a data type to the style context used when styling its field. convertDataTypeToStyleContext
 * hands the type a stateless singleton visitor. The type's accept call then dispatches to the
 * matching visit method, which returns a fixed context constant.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.McDataMapDataType;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.data.type.MiDataTypeVisitor;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;

public final class McDataTypeToStyleContextConverter {

	/**
	 * An enum with one constant gives a single shared instance; it keeps no state, so the same
	 * instance serves every call. None of its methods throw, and the visitor's exception type is
	 * fixed to RuntimeException so callers need no checked handling.
	 */
	private enum McDataTypeToStyleContextConverterVisitor implements MiDataTypeVisitor<MiMdmlStyleNode.MeContext, RuntimeException> {
		INSTANCE;

		@Override
		public MiMdmlStyleNode.MeContext visitAmount(McAmountDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.AMOUNT_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitBoolean(McBooleanDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.BOOLEAN_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitDate(McDateDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.DATE_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitInteger(McIntegerDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.INTEGER_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitPopup(McPopupDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.POPUP_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitString(McStringDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.STRING_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitTime(McTimeDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.TIME_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitReal(McRealDataType type) throws RuntimeException {
			return MiMdmlStyleNode.MeContext.REAL_FIELD;
		}

		@Override
		public MiMdmlStyleNode.MeContext visitDataMap(McDataMapDataType type) throws RuntimeException {
			// Data maps are the only type here mapped to GENERAL rather than to a field-specific
			// context.
			return MiMdmlStyleNode.MeContext.GENERAL;
		}
	}

	/**
	 * The result depends on the type's accept implementation calling the right visit method; for
	 * example, an integer type reaches visitInteger and yields INTEGER_FIELD. A null dataType
	 * throws NullPointerException.
	 */
	public static MiMdmlStyleNode.MeContext convertDataTypeToStyleContext(MiDataType dataType) {
		return dataType.accept(McDataTypeToStyleContextConverterVisitor.INSTANCE);
	}
}
