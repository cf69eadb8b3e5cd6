package com.zalralix.widgets.values;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.widgets.preferences.McWidgetPreferenceStore;

class McRestrictionGuiValueTest {

	@Test
	void textIsReadIntoOperatorAndOperandsAndWrittenBack() {
		final MiRestrictionGuiValue<Integer> range = McIntegerRestrictionGuiValue.EMPTY.parse("10..20");
		assertEquals(MeRestrictionOperator.BETWEEN, range.getOperator());
		assertTrue(range.isComplex());
		assertEquals(Integer.valueOf(10), range.getFirstGuiValue().get().getValidValue());
		assertEquals(Integer.valueOf(20), range.getSecondGuiValue().get().getValidValue());
		assertEquals("10..20", range.getEditorValue());

		final MiRestrictionGuiValue<String> either = McStringRestrictionGuiValue.EMPTY.parse("ab*|*cd*");
		assertEquals(MeRestrictionOperator.OR, either.getOperator());
		assertEquals(MeRestrictionOperator.PREFIX, ((MiRestrictionGuiValue<String>) either.getFirstGuiValue().get()).getOperator());
		assertEquals(MeRestrictionOperator.ALL_MATCHES, ((MiRestrictionGuiValue<String>) either.getSecondGuiValue().get()).getOperator());
		assertEquals("ab*|*cd*", either.getEditorValue());
		assertEquals(either, McStringRestrictionGuiValue.EMPTY.parse(String.valueOf(either.getEditorValue())));

		assertEquals(MeRestrictionOperator.EQUALS, McIntegerRestrictionGuiValue.EMPTY.parse("7").getOperator());
		assertEquals("=ab", McStringRestrictionGuiValue.EMPTY.parse("=ab").getEditorValue());
		assertEquals(new McBooleanRestrictionGuiValue(Boolean.TRUE), McBooleanRestrictionGuiValue.EMPTY.parse("yes"));
	}

	@Test
	void plainTextUsesThePreferredTextOperatorAndBadOperandsMakeItInvalid() {
		McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(MeRestrictionOperator.ALL_MATCHES);
		try {
			assertEquals(MeRestrictionOperator.ALL_MATCHES, McStringRestrictionGuiValue.EMPTY.parse("ab").getOperator());
		} finally {
			McWidgetPreferenceStore.INSTANCE.setDefaultSearchRestriction(MeRestrictionOperator.PREFIX);
		}
		assertEquals(MeRestrictionOperator.PREFIX, McStringRestrictionGuiValue.EMPTY.parse("ab").getOperator());

		final MiRestrictionGuiValue<Integer> bad = McIntegerRestrictionGuiValue.EMPTY.parse("1..x");
		assertFalse(bad.isValid());
		assertFalse(bad.getValidationMessage().isEmpty());
		assertEquals("1..x", bad.getEditorValue());

		final MiRestrictionGuiValue<Integer> empty = McIntegerRestrictionGuiValue.EMPTY.parse(" ");
		assertTrue(empty.isEmpty());
		assertEquals("", empty.getEditorValue());
		assertTrue(empty.equalsTS(bad.getEmptyRestriction()));
	}

	@Test
	void factoryWrapsValuesAndCombinesRestrictions() {
		final MiRestrictionGuiValue<Integer> equals = McRestrictionValueFactory.createRestriction(new McIntegerGuiValue(Integer.valueOf(3)));
		assertEquals(MeRestrictionOperator.EQUALS, equals.getOperator());
		assertEquals(Integer.valueOf(3), equals.getValidValue());
		assertEquals(Integer.valueOf(4), equals.parse("4").getValidValue());
		assertTrue(McRestrictionValueFactory.createRestriction(McIntegerGuiValue.EMPTY).isEmpty());

		final MiRestrictionGuiValue<?> combined = McRestrictionValueFactory.createRestriction(equals,
				McRestrictionValueFactory.createRestriction(new McIntegerGuiValue(Integer.valueOf(5))), MeRestrictionOperator.OR);
		assertEquals("3|5", combined.getEditorValue());
	}
}
