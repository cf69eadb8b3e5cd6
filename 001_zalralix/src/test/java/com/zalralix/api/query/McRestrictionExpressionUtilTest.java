package com.zalralix.api.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

class McRestrictionExpressionUtilTest {

	@Test
	void restrictionsBecomeComparisons() {
		final McStringDataValue sm = McStringDataValue.createUnlimited("Sm");
		assertEquals("name like 'Sm*'", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.PREFIX, McKey.key("name"),
				McStringDataType.getUnlimited(), sm, false).toString());
		assertEquals("name = 'Sm'", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.PREFIX, McKey.key("name"),
				McStringDataType.getUnlimited(), sm, true).toString());
		assertEquals("name like '*Sm*'", McRestrictionExpressionUtil.createExpressionFromRestriction(McKey.key("name"), McStringDataType.getUnlimited(), sm,
				false, MeRestrictionOperator.ALL_MATCHES).toString());
		assertEquals(McExpressionUtil.TRUE, McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.ALL_MATCHES,
				McKey.key("name"), McStringDataType.getUnlimited(), McStringDataValue.getNull(), false));
		assertEquals("no >= 1 and no <= 9", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.BETWEEN, McKey.key("no"),
				McIntegerDataType.get(), McIntegerDataValue.create(1), McIntegerDataValue.create(9)).toString());
		assertEquals("no = 1 or no = 9", McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.OR, McKey.key("no"),
				McIntegerDataType.get(), McIntegerDataValue.create(1), McIntegerDataValue.create(9)).toString());
	}

	@Test
	void typedTextRangeIsSearchedWithoutTheBlanks() {
		final MiRestrictionGuiValue<String> typed = McRestrictionValueFactory.createRestriction(McStringGuiValue.EMPTY).parse("Adams .. Smith");
		assertEquals("name >= 'Adams' and name <= 'Smith'", McRestrictionExpressionUtil.createExpressionFromRestriction(typed.getOperator(), McKey.key("name"),
				McStringDataType.getUnlimited(), McValueConversionUtil.toDataValueFromValid(typed.getFirstGuiValue().get(), McOpt.none()),
				McValueConversionUtil.toDataValueFromValid(typed.getSecondGuiValue().get(), McOpt.none())).toString());
	}
}
