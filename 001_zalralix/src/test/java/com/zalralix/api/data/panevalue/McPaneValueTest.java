package com.zalralix.api.data.panevalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

class McPaneValueTest {

	private static final MiKey NO = McKey.key("No");

	private static MiRecordValue record(final int no) {
		final McDataValueMap values = new McDataValueMap();
		values.put(NO, McIntegerDataValue.create(no));
		return new McRecordValue(values);
	}

	private static McPaneValue rows(final int offset, final int... numbers) {
		final McPaneValue value = new McPaneValue(MePaneState.EXIST).setRowOffset(offset);
		for(final int no : numbers) {
			value.addRow(record(no), null);
		}
		return value;
	}

	@Test
	void rowsAreNumberedFromTheOffsetAndPatchedInPlace() {
		final McPaneValue value = rows(10, 10, 11);
		assertEquals(McIntegerDataValue.create(11), value.getFieldValue(NO, 11).get());
		assertTrue(value.getFieldValue(NO, 1).isNone());
		assertThrows(IndexOutOfBoundsException.class, () -> value.getRecord(12));

		final MiPaneValue copy = value.deepCopy();
		value.patchWith(rows(11, 99, 12).setTotalRowCount(20));
		assertEquals(10, value.getRowOffset());
		assertEquals(3, value.getRowCount());
		assertEquals(record(99), value.getRecord(11));
		assertEquals(20, value.getTotalRowCount().get().intValue());
		assertEquals(2, copy.getRowCount());
		assertThrows(IllegalArgumentException.class, () -> value.patchWith(rows(14, 14)));
	}

	@Test
	void actionsAreAskedForByTheirServerToken() {
		final McPaneValue value = rows(0).setActionEnabled(McKey.key("init"), true);
		assertTrue(value.isActionEnabled(MeStandardPaneAction.CREATE).get());
		assertTrue(value.isActionEnabled(McKey.key("create")).get());
		assertTrue(value.isActionEnabled(MeStandardPaneAction.DELETE).isNone());
		assertTrue(MeStandardPaneAction.isInit(McKey.key("Init")));
		assertFalse(McEmptyPaneValue.getInstance().isActionEnabled(MeStandardPaneAction.CREATE).isDefined());
	}

	@Test
	void recordsCompareAndCopyByValue() {
		final McDataValueMap values = new McDataValueMap();
		values.put(NO, McIntegerDataValue.create(1));
		values.put(McRecordValue.INSTANCE_KEY_FIELD_NAME, McIntegerDataValue.getNull());
		final McRecordValue record = new McRecordValue(values);
		assertTrue(record.copyValuesOpt(Arrays.asList(NO, McKey.key("Missing"))).isNone());
		assertTrue(record.copyValuesOpt(Arrays.asList(NO)).get().isSubSetOf(values));
		assertFalse(values.isSubSetOf(record.copyValuesOpt(Arrays.asList(NO)).get()));
		assertTrue(McRecordValue.getInstanceKey(record).isNone());
		values.put(NO, McIntegerDataValue.create(2));
		assertEquals(McIntegerDataValue.create(1), record.getVal(McKey.key("no")));
	}
}
