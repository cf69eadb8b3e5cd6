package com.zalralix.util.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

class McLayoutTest {

	private static MiPositionalContext position(final boolean first, final boolean last) {
		return new MiPositionalContext() {
			@Override
			public boolean isHorizontallyFirst() {
				return first;
			}

			@Override
			public boolean isHorizontallyLast() {
				return last;
			}

			@Override
			public boolean isVerticallyFirst() {
				return first;
			}

			@Override
			public boolean isVerticallyLast() {
				return last;
			}
		};
	}

	@Test
	void marginsFallOnOuterEdgesAndSpacingBetweenSiblings() {
		final MiMargins margins = McMargins.parseString("1, 2, 10, 3, 4, 20");
		final MiInsets own = McInsets.parseString("5,5,5,5");
		assertEquals(new McInsets(6, 7, 8, 9), own.add(margins, position(true, true)));
		assertEquals(new McInsets(15, 5, 25, 5), own.add(margins, position(false, false)));
		final MiMargins grown = margins.add(own);
		assertEquals(6, grown.getLeft());
		assertEquals(10, grown.getIntermediateHorizontal());
		assertThrows(McError.class, () -> McInsets.parseString("1,2,3"));
	}

	@Test
	void sizesAreNamedOrGivenAndCombinePerPart() {
		final MiMap<MiKey, MiSizes> named = McTypeSafe.createHashMap();
		named.put(McKey.key("small"), McSizes.create(1, 2, 3));
		assertEquals(McSizes.create(1, 2, 3), McSizes.fromString("Small", named));
		assertEquals(McSizes.create(7, 7, 7), McSizes.fromString("7", named));
		assertEquals(McSizes.create(4, 8, 3), McSizes.max(McSizes.fromString("4,5,3", named), McSizes.create(1, 8, 2)));
		assertEquals(McSizes.create(2, 3, 4), McSizes.add(McSizes.zero(), McSizes.create(1, 2, 3)).expand(1));
		assertThrows(McError.class, () -> McSizes.fromString("1,2", named));
	}
}
