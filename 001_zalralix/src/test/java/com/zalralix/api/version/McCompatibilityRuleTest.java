/*
 * Checks version parsing and ordering, and how a compatibility rule classifies a version against
 * its allowed and denied ranges.
 */
package com.zalralix.api.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.version.MiCompatibilityRule.MeExplanationType;
import com.zalralix.util.errorhandling.McError;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class McCompatibilityRuleTest {

	private static MiVersion v(final String s) {
		return McVersion.McBuilder.parse(s);
	}

	@Test
	void versionsOrderByNumbersThenQualifier() {
		// Components compare as numbers, so 2 < 10 puts 10.2 before 10.10.0; missing components
		// count as zero, and a qualifier such as .b sorts after the bare version.
		assertTrue(v("10.2").compareTo(v("10.10.0")) < 0);
		assertEquals(0, v("10").compareTo(v("10.0.0")));
		assertTrue(v("10.2.0").compareTo(v("10.2.0.b")) < 0);
		assertEquals("10.2.0.rc1", v("10.2.0.rc1").dumpAsVersionString());
		assertThrows(McError.class, () -> v("10.x"));
	}

	@Test
	void deniedRangeWinsOverAllowedRange() {
		final MiCompatibilityRule rule = new McCompatibilityRule(Arrays.asList(McVersionRange.parse("[10.0,11.0)")),
				Arrays.asList(McVersionRange.parse("[10.1.0,10.1.3)")));
		// 10.1.3 is the excluded upper bound of the half-open denied range, so only the allowed
		// range [10.0,11.0) applies to it.
		assertTrue(rule.isCompatible(v("10.1.3")));
		assertEquals(MeExplanationType.DENIED, rule.explain(v("10.1.2")).getType());
		assertEquals("[10.1.0,10.1.3)", rule.explain(v("10.1.0")).getVersionRange().get().dumpAsVersionRangeString());
		assertEquals(MeExplanationType.UNSUPPORTED, rule.explain(v("11.0")).getType());
		assertFalse(rule.isCompatible(v("11.0")));
		assertEquals(MeExplanationType.UNDEFINED, new McCompatibilityRule(Collections.emptyList(), Collections.emptyList()).explain(v("1")).getType());
		// A bare version parsed as a range still contains 99, so it has no upper bound.
		assertTrue(McVersionRange.parse("12.1").contains(v("99")));
		assertThrows(McError.class, () -> McVersionRange.parse("[2.0,1.0]"));
	}
}
