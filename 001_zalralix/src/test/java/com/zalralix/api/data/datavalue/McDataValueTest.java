package com.zalralix.api.data.datavalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.util.McKey;

class McDataValueTest {

	@Test
	void textFormParsesBackToAnEqualValue() throws Exception {
		final List<McDataValue> values = Arrays.asList(McStringDataValue.createUnlimited("a:b"), McBooleanDataValue.TRUE, McIntegerDataValue.create(-7),
				McAmountDataValue.create(12345L), McRealDataValue.create(new BigDecimal("-12.750")), McDateDataValue.create(2024, 2, 29),
				McTimeDataValue.create(1, 70, 5), McPopupDataValue.create(McKey.key("Status"), McKey.key("Open"), 2), McIntegerDataValue.getNull());
		for(final McDataValue value : values) {
			assertEquals(value, value.getType().parse(value.getAsString()), value.toString());
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(value);
			assertEquals(value, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		}
		assertEquals("2:10:05", McTimeDataValue.create(1, 70, 5).getAsString());
		assertEquals("-12.750", McRealDataValue.create(new BigDecimal("-12.750")).getAsString());
	}

	@Test
	void malformedTextIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> McTimeDataType.get().parse("1:60"));
		assertThrows(IllegalArgumentException.class, () -> McDateDataType.get().parse("2023-02-29"));
		assertThrows(IllegalArgumentException.class, () -> McBooleanDataValue.parse("yes"));
		assertThrows(IllegalArgumentException.class, () -> McPopupDataType.get(McKey.key("Status")).parse("Color.Red"));
		assertThrows(IllegalArgumentException.class, () -> McStringDataValue.create("abc", 2));
	}

	@Test
	void nullsSortFirstAndKindsDoNotMix() {
		assertTrue(McIntegerDataValue.getNull().compareTo(McIntegerDataValue.create(Integer.MIN_VALUE)) < 0);
		assertEquals(0, McIntegerDataValue.getNull().compareTo(McIntegerDataValue.getNull()));
		assertTrue(McTimeDataValue.create(0, 59, 0).compareTo(McTimeDataValue.create(1, 0, 0)) < 0);
		assertThrows(ClassCastException.class, () -> McIntegerDataValue.create(1).compareTo(McStringDataValue.createUnlimited("1")));
		assertThrows(ClassCastException.class, () -> McIntegerDataValue.getNull().compareTo(McAmountDataValue.create(1)));
		assertFalse(McIntegerDataValue.create(1).equals(McAmountDataValue.create(1)));
	}

	@Test
	void equalityFollowsTheValueNotItsForm() {
		final McRealDataValue scaled = McRealDataValue.create(new BigDecimal("1.50"));
		assertEquals(McRealDataValue.create(1.5), scaled);
		assertEquals(McRealDataValue.create(1.5).hashCode(), scaled.hashCode());
		assertEquals(McStringDataValue.create("x", 5), McStringDataValue.createUnlimited("x"));
		assertEquals(McStringDataValue.getNull(), McStringDataValue.undefined());
		assertNotSame(McStringDataValue.getNull(), McStringDataValue.undefined());
		assertTrue(McStringDataValue.undefined().isUndefined() && !McStringDataValue.getNull().isUndefined());

		final McPopupDataValue open = McPopupDataValue.create(McKey.key("Status"), McKey.key("Open"), 2);
		assertEquals(open, McPopupDataValue.create(McKey.key("status"), McKey.key("Opened"), 2));
		assertEquals(open, McPopupDataType.get(McKey.key("Status")).parse("Open"));
		assertFalse(open.equals(McPopupDataValue.create(McKey.key("Color"), McKey.key("Open"), 2)));
	}

	@Test
	void visitorsDispatchOnTheKind() {
		final McDefaultDataValueVisitor<String> visitor = new McDefaultDataValueVisitor<String>() {
			@Override
			public String visitDefault(final McDataValue value) {
				return "default";
			}

			@Override
			public String visitTime(final McTimeDataValue value) {
				return "time";
			}
		};
		assertEquals("time", McTimeDataValue.create(0, 0, 1).accept(visitor));
		assertEquals("default", McDataMapDataValue.fromValues(Arrays.asList(McBooleanDataValue.FALSE)).accept(visitor));
		assertEquals(McBooleanDataValue.FALSE, McDataMapDataValue.fromValues(Arrays.asList(McBooleanDataValue.FALSE)).getOpt(0).get());
		assertThrows(ClassCastException.class, () -> McIntegerDataValue.create(1).booleanValue());
	}
}
