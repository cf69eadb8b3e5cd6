/*
 * Maps table row indexes to the alternative key chosen for each row, falling back to a default
 * key. Row index 0 stands for "no row". It is seeded with the default key on construction and
 * again after every clear, so a lookup without a row index resolves to the default unless put(0,
 * ...) replaced it.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Pane.MiAlternativeKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public class McRowAlternativeMap {

	/**
	 * Serves both as the lookup slot for an empty row pointer and as the seeded entry. A put with
	 * row 0 therefore overrides the result of get(none).
	 */
	private static final Integer NO_ROW_INDEX = 0;

	private final MiAlternativeKey defaultAlternativeKey;
	private final MiMap<Integer, MiAlternativeKey> rowIndexAlternativeMap = McTypeSafe.createHashMap();

	public McRowAlternativeMap(final MiAlternativeKey defaultAlternativeKey) {
		this.defaultAlternativeKey = defaultAlternativeKey;
		initialize();
	}

	private void initialize() {
		this.rowIndexAlternativeMap.put(NO_ROW_INDEX, this.defaultAlternativeKey);
	}

	public MiAlternativeKey get(final MiOpt<Integer> rowIndexPtr) {
		// Example: get(none) reads row 0, while get(opt(5)) with nothing stored for row 5 falls
		// back to the default key.
		final Integer rowIndex = rowIndexPtr.getElse(NO_ROW_INDEX);
		return get(rowIndex);
	}

	private MiAlternativeKey get(final Integer rowIndex) {
		final MiOpt<MiAlternativeKey> keyPtr = this.rowIndexAlternativeMap.getOptTS(rowIndex);
		return keyPtr.getElse(this.defaultAlternativeKey);
	}

	public void put(final int rowIndex, final MiAlternativeKey alternativeKey) {
		this.rowIndexAlternativeMap.putTS(rowIndex, alternativeKey);
	}

	/**
	 * Re-seeding after the clear keeps row 0 mapped, so the map never ends up empty.
	 */
	public void clear() {
		this.rowIndexAlternativeMap.clear();
		initialize();
	}

}
