package com.zalralix.widgets.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalralix.eclipse.core.regionalsettings.McRegionalSettings;
import com.zalralix.eclipse.core.regionalsettings.McRegionalSettingsFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.formatters.McValueFormatterFactory;

class McGuiValueTest {

	@BeforeAll
	static void settings() {
		final McRegionalSettings settings = McRegionalSettingsFactory.getRegionalSettings();
		settings.setDecimalSeparator(".");
		settings.setThousandSeparator(",");
		settings.setShortDateFormat("dd.MM.yyyy");
		settings.setNumberOfDecimals(2);
	}

	private static String show(final MiGuiValue<?> value) {
		return McValueFormatterFactory.getFormatter(value, McOpt.<Integer> none()).valueToString(value);
	}

	@Test
	void typedTextIsReadIntoItsKindOrKeptAsInvalidText() {
		assertEquals(Integer.valueOf(1234), McIntegerGuiValue.EMPTY.parse(" 1,234 ").getValidValue());
		assertEquals(Long.valueOf(1250), McAmountGuiValue.EMPTY.parse("12.5").getValidValue());
		assertEquals(new BigDecimal("0.125"), McDecimalGuiValue.EMPTY.parse("0.125").getValidValue());
		assertEquals(Boolean.FALSE, McBooleanGuiValue.EMPTY.parse("no").getValidValue());
		final Calendar date = McDateGuiValue.EMPTY.parse("31.12.2024").getValidValue();
		assertEquals(2024, date.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));

		final MiGuiValue<Integer> fraction = McIntegerGuiValue.EMPTY.parse("1.5");
		assertFalse(fraction.isValid());
		assertFalse(fraction.isEmpty());
		assertEquals("1.5", fraction.getEditorValue());
		assertFalse(fraction.getValidationMessage().isEmpty());
		assertThrows(McError.class, fraction::getValidValue);
		assertFalse(McDateGuiValue.EMPTY.parse("31.02.2024").isValid());

		assertSame(McIntegerGuiValue.EMPTY, McIntegerGuiValue.EMPTY.parse("  "));
		assertTrue(McStringGuiValue.EMPTY.parse("").isEmpty());
		assertEquals(" a ", McStringGuiValue.EMPTY.parse(" a ").getValidValue());
	}

	@Test
	void valuesAreShownInTheRegionalFormats() {
		assertEquals("1,234", show(new McIntegerGuiValue(Integer.valueOf(1234))));
		assertEquals("12.50", show(new McAmountGuiValue(Long.valueOf(1250))));
		assertEquals("3.00", show(new McDecimalGuiValue(new BigDecimal("3"))));
		assertEquals("0.125", show(new McDecimalGuiValue(new BigDecimal("0.125"))));
		assertEquals("", show(McDateGuiValue.EMPTY));
		assertEquals("abc", McValueFormatterFactory.getFormatter(McStringGuiValue.EMPTY, McOpt.opt(3))
				.valueToString(McStringGuiValue.createValidGuiValue("abcdef")));
	}

	@Test
	void durationsReadHoursMinutesAndMinutesFromTheThreshold() {
		assertEquals(90, McTimeDurationGuiValue.EMPTY.parse("1:30").getValidValue().getMinutes());
		assertEquals(90, McTimeDurationGuiValue.EMPTY.parse("1.5").getValidValue().getMinutes());
		assertFalse(McTimeDurationGuiValue.EMPTY.parse("1:75").isValid());
		McValueFormatterFactory.initialize(() -> 30);
		try {
			assertEquals(45, McTimeDurationGuiValue.EMPTY.parse("45").getValidValue().getMinutes());
			assertEquals(300, McTimeDurationGuiValue.EMPTY.parse("5").getValidValue().getMinutes());
		} finally {
			McValueFormatterFactory.initialize(() -> Integer.MAX_VALUE);
		}
		assertEquals("-1:05", McTimeDuration.ofMinutes(-65).toString());
	}
}
