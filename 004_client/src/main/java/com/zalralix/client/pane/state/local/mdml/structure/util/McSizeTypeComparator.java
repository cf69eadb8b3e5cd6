/*
 * Orders size types by a fixed rank from TINY (1) up to VAST (6). MEDIUM and STANDARD share rank
 * 3, so they compare as equal, and null sorts before any non-null value.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.util.McLazyReference;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiReference;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Comparator;

import jaxb.mdml.structure.XeSizeType;

public enum McSizeTypeComparator implements Comparator<XeSizeType> {

	INSTANCE;

	/**
	 * The rank map is built on the first call to get() and reused for every later comparison.
	 */
	private final static MiLazyReference<MiMap<XeSizeType, Integer>> sizes = McLazyReference.create(new MiReference.MiInitializer<MiMap<XeSizeType, Integer>>(){

		@Override
		public MiMap<XeSizeType, Integer> initialize() throws Error {
			return McTypeSafe.<XeSizeType, Integer> hashMapBuilder()
				.putTS(XeSizeType.TINY, 1)
				.putTS(XeSizeType.SMALL, 2)
				.putTS(XeSizeType.MEDIUM, 3)
				.putTS(XeSizeType.STANDARD, 3)
				.putTS(XeSizeType.LARGE, 4)
				.putTS(XeSizeType.HUGE, 5)
				.putTS(XeSizeType.VAST, 6)
				.build();
		}});

	@Override
	public int compare(final XeSizeType st1, final XeSizeType st2) {
		// Null size types are ranked as smaller than non-null size types
		if ((st1 == null) && (st2 == null)) return 0;
		// For example, compare(null, TINY) returns -1 and compare(TINY, null) returns 1.
		if ((st1 == null) || (st2 == null)) return st1 == null ? -1 : 1;
		// For example, compare(MEDIUM, STANDARD) compares 3 with 3 and returns 0, and
		// compare(SMALL, HUGE) compares 2 with 5 and returns a negative value.
		return Integer.compare(sizes.get().getTS(st1), sizes.get().getTS(st2));
	}

}
