/*
 * Tests McRestrictionExpressionUtil's turning of restrictions into query expressions. Some cases
 * pass operators and data values directly. Others start from restrictions typed as text, parsed
 * through McRestrictionValueFactory and converted with McValueConversionUtil. The popup test first
 * registers a provider with McPopupProviderManager so that a typed entry name can be looked up.
 */
package com.zalralix.api.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.provider.McAbstractPopupValueProvider;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.api.data.datavalue.provider.MiPopupScope;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McPopupValue;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

class McRestrictionExpressionUtilTest {

	@Test
	void restrictionsBecomeComparisons() {
		final McStringDataValue sm = McStringDataValue.createUnlimited("Sm");
		// PREFIX without the flag becomes a like with a trailing wildcard, so Sm gives 'Sm*'.
		assertEquals("name like 'Sm*'", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.PREFIX, McKey.key("name"),
				McStringDataType.getUnlimited(), sm, false).toString());
		// The same PREFIX with the flag set becomes a plain equality.
		assertEquals("name = 'Sm'", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.PREFIX, McKey.key("name"),
				McStringDataType.getUnlimited(), sm, true).toString());
		// In this overload the operator comes last; ALL_MATCHES wraps the text in wildcards on
		// both sides.
		assertEquals("name like '*Sm*'", McRestrictionExpressionUtil.createExpressionFromRestriction(McKey.key("name"), McStringDataType.getUnlimited(), sm,
				false, MeRestrictionOperator.ALL_MATCHES).toString());
		// A null operand under ALL_MATCHES gives the TRUE expression, so nothing is filtered out.
		assertEquals(McExpressionUtil.TRUE, McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.ALL_MATCHES,
				McKey.key("name"), McStringDataType.getUnlimited(), McStringDataValue.getNull(), false));
		// BETWEEN gives both bounds inclusive, here 1 and 9, and OR below gives two equalities
		// joined by or.
		assertEquals("no >= 1 and no <= 9", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.BETWEEN, McKey.key("no"),
				McIntegerDataType.get(), McIntegerDataValue.create(1), McIntegerDataValue.create(9)).toString());
		assertEquals("no = 1 or no = 9", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.OR, McKey.key("no"),
				McIntegerDataType.get(), McIntegerDataValue.create(1), McIntegerDataValue.create(9)).toString());
	}

	@Test
	void typedTextRangeIsSearchedWithoutTheBlanks() {
		// Text around .. parses to a range, and the blanks beside the dots are dropped from both
		// bounds, as the expected expression shows.
		final MiRestrictionGuiValue<String> typed = McRestrictionValueFactory.createRestriction(McStringGuiValue.EMPTY).parse("Adams .. Smith");
		assertEquals("name >= 'Adams' and name <= 'Smith'", McRestrictionExpressionUtil.createExpressionFromRestriction(typed.getOperator(), McKey.key("name"),
				McStringDataType.getUnlimited(), McValueConversionUtil.toDataValueFromValid(typed.getFirstGuiValue().get(), McOpt.none()),
				McValueConversionUtil.toDataValueFromValid(typed.getSecondGuiValue().get(), McOpt.none())).toString());
	}

	@Test
	void typedEntryOfAPopupRestrictionIsRead() {
		final MiKey status = McKey.key("orderStatus");
		// Test provider for the static popup type orderStatus with two entries, open as 0 and
		// closed as 1.
		McPopupProviderManager.addPopupProvider(new McAbstractPopupValueProvider() {
			@Override
			public MiSet<MiKey> getPopupTypeNames() {
				return McTypeSafe.createHashSet(status);
			}

			@Override
			public MiCollection<McPopupDataValue> getPopupTypeValues(final MiKey popupTypeName) {
				return McTypeSafe.createArrayList(McPopupDataValue.create(status, McKey.key("open"), 0, McText.text("Open"), 1),
						McPopupDataValue.create(status, McKey.key("closed"), 1, McText.text("Closed"), 1));
			}

			@Override
			public boolean isStaticPopupType(final MiKey popupTypeName) {
				return true;
			}

			@Override
			public MiPopupScope getPopupScope(final MiOpt<Locale> requestedLocale) {
				// popupScope comes from the abstract base provider.
				return popupScope(requestedLocale);
			}
		});
		// The restriction starts as equality with the open entry.
		final McPopupRestrictionGuiValue open = new McPopupRestrictionGuiValue(McPopupValue.create(status, 0, McText.text("Open"), McKey.key("open"), 1));
		// Parsing the literal closed looks it up among the provider's entries, so the first
		// operand becomes the entry with value 1.
		final MiGuiValue<MiPopupValue> typed = open.parse("closed").getFirstGuiValue().get();
		assertTrue(typed.isValid());
		assertEquals(1, typed.getValidValue().getValue());
	}
}
