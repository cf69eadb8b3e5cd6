/*
 * A visitor singleton that maps each data value to a display value, putting one shared marker
 * string value in place of empty values and passing all other values through unchanged.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDefaultDataValueVisitor;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.common.messages.McClientText;

/*
 * A data value visitor that replaces null values and empty strings with an empty value marker.
 */
public final class McEmptyValueFormatter extends McDefaultDataValueVisitor<McDataValue> {

	public static McDefaultDataValueVisitor<McDataValue> getInstance() {
		return McEmptyValueFormatter.INSTANCE;
	}

	private static final McEmptyValueFormatter INSTANCE = new McEmptyValueFormatter();

	private McEmptyValueFormatter() {

	}

	/**
	 * The marker text is read once, when the class loads, and is wrapped as a string value of
	 * unlimited length.
	 */
	private static final McDataValue EMPTY_DATA_VALUE_MARKER = McStringDataValue.createUnlimited(McClientText.emptyValueMarker().asString());

	@Override
	public McDataValue visitDefault(final McDataValue value) {
		if(value.isNull()) {
			return EMPTY_DATA_VALUE_MARKER;
		}
		return value;
	}

	@Override
	public McDataValue visitString(final McStringDataValue value) {
		// String values reach this override instead of visitDefault, so only the emptiness of the
		// text is tested here.
		if(value.stringValue().isEmpty()) {
			return EMPTY_DATA_VALUE_MARKER;
		}
		return value;
	}

	@Override
	public String toString() {
		return "McEmptyValueFormatter";
	}
}
