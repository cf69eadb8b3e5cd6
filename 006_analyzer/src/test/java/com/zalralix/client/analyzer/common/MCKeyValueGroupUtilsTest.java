/*
 * Checks which names count as key or value groups: KEYGROUP or VALUEGROUP in any case, a number
 * other than 0, a dot, then a non-empty field name. Another prefix does not count.
 */
package com.zalralix.client.analyzer.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MCKeyValueGroupUtilsTest {

	@Test
	void onlyNumberedKeyOrValueGroupsWithAFieldCount() {
		assertTrue(MCKeyValueGroupUtils.isKeyOrValueGroup("KEYGROUP2.NAME"));
		assertTrue(MCKeyValueGroupUtils.isKeyOrValueGroup("valueGroup12.total"));
		assertFalse(MCKeyValueGroupUtils.isKeyOrValueGroup("KEYGROUP0.NAME"));
		assertFalse(MCKeyValueGroupUtils.isKeyOrValueGroup("KEYGROUP1."));
		assertFalse(MCKeyValueGroupUtils.isKeyOrValueGroup("GROUP1.NAME"));
	}
}
