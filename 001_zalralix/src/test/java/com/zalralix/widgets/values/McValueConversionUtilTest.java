package com.zalralix.widgets.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;

class McValueConversionUtilTest {

	@Test
	void dataValuesBecomeGuiValuesOfTheirKindAndBack() {
		final MiGuiValue<Integer> number = McValueConversionUtil.toGuiValue(McIntegerDataValue.create(5));
		assertEquals(Integer.valueOf(5), number.getValidValue());
		assertSame(McIntegerGuiValue.EMPTY, McValueConversionUtil.toGuiValue(McIntegerDataValue.getNull()));
		final McDataValue date = McDateDataValue.create(2024, 2, 29);
		assertEquals(date, McValueConversionUtil.toDataValueFromValid(McValueConversionUtil.toGuiValue(date), McOpt.none()));

		final MiGuiValue<McTimeDuration> duration = McValueConversionUtil.toGuiValue(McRealDataValue.create(new BigDecimal("1.5")),
				MeGuiValueType.TIME_DURATION);
		assertEquals(90, duration.getValidValue().getMinutes());
		assertEquals("5", McValueConversionUtil.toGuiValue(McIntegerDataValue.create(5), MeGuiValueType.STRING).getValidValue());

		assertThrows(McError.class, () -> McValueConversionUtil.toDataValueFromValid(McIntegerGuiValue.EMPTY.parse("x"), McOpt.none()));
	}

	@Test
	void restrictionsBecomeTheirOperandOrTheirText() {
		final McStringDataValue type = McStringDataValue.createUnlimited("");
		assertTrue(McValueConversionUtil.toDataValueFromRestriction(McOpt.none(), type.getType(), false).isNull());
		final MiRestrictionGuiValue<?> prefix = McStringRestrictionGuiValue.EMPTY.parse("ab*");
		assertEquals("ab", McValueConversionUtil.toDataValueFromRestriction(McOpt.opt(prefix), type.getType(), true).getAsString());
		assertEquals("ab*", McValueConversionUtil.toDataValueFromRestriction(McOpt.opt(prefix), type.getType(), false).getAsString());
		final MiRestrictionGuiValue<?> range = McIntegerRestrictionGuiValue.EMPTY.parse("1..2");
		assertEquals("1..2", McValueConversionUtil.toDataValueFromRestriction(McOpt.opt(range), McIntegerDataValue.create(0).getType(), true)
				.getAsString());
		assertEquals(McIntegerDataValue.create(1), McValueConversionUtil.toDataValueFromValid(range, McOpt.none()));
	}
}
