/*
 * Converts MDML attribute strings and JAXB enum values into client-side types: open modes, size
 * hints, unit positions, and tab and tab-column numbers. Each lookup table is a static map that is
 * filled on first use, when it is found empty, and reused by later calls. Span lookups return
 * options so that "_" can mean no value. Tab lookups return plain integers, with isTabType and
 * isTabColType to test a name first.
 */
package com.zalralix.client.pane.state.local.mdml.type;

import com.zalralix.client.pane.state.local.mdml.local.McMdmlDefaultValues;
import com.zalralix.client.pane.state.local.mdml.local.McMdmlErrors;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdml.structure.XeSizeType;
import jaxb.mdml.structure.XeUnitPositionType;

public final class McMdmlTypeConversion {

	private static final MiMap<String, MeMdmlTypeOpen> openMap = McTypeSafe.<String, MeMdmlTypeOpen> createHashMap();
	/**
	 * Keyed by size name; "standard" maps to none, which means no explicit size hint.
	 */
	private static final MiMap<MiKey, MiOpt<MeSizeHint>> sizeMap = McTypeSafe.<MiKey, MiOpt<MeSizeHint>> createHashMap();
	private static final MiMap<String, MeMdmlTypeUnitPosition> positionMap = McTypeSafe.<String, MeMdmlTypeUnitPosition> createHashMap();
	/**
	 * Tab names 0 to 12 plus "_", which maps to none.
	 */
	private static final MiMap<String, MiOpt<Integer>> spanMap = McTypeSafe.<String, MiOpt<Integer>> createHashMap();
	/**
	 * tabCol names 1 to 12, used for single-entry spans.
	 */
	private static final MiMap<String, MiOpt<Integer>> spanColumnMap = McTypeSafe.<String, MiOpt<Integer>> createHashMap();
	private static final MiMap<String, Integer> tabMap = McTypeSafe.<String, Integer> createHashMap();
	private static final MiMap<String, Integer> tabColMap = McTypeSafe.<String, Integer> createHashMap();

	public static MeMdmlTypeOpen findOpenValue(final String open) {
		if(openMap.isEmpty()) {
			// setup map first time
			openMap.put("never", MeMdmlTypeOpen.NEVER);
			openMap.put("create", MeMdmlTypeOpen.CREATE);
			openMap.put("update", MeMdmlTypeOpen.UPDATE);
			openMap.put("always", MeMdmlTypeOpen.ALWAYS);
			// "true" and "false" are accepted as aliases for always and never.
			openMap.put("true", MeMdmlTypeOpen.ALWAYS);
			openMap.put("false", MeMdmlTypeOpen.NEVER);
		}
		return openMap.getTS(open);
	}

	/**
	 * A missing attribute gives none without a lookup.
	 */
	public static MiOpt<MeMdmlTypeOpen> findOpenValueOpt(final String open) {
		if(open == null) {
			return McOpt.none();
		} else {
			return McOpt.opt(findOpenValue(open));
		}
	}

	/**
	 * Null gives none. An unknown value is reported through McMdmlErrors, and if that report
	 * returns, the method throws, so it never returns a value for an unknown size.
	 */
	private static MiOpt<MeSizeHint> findSizeValue(final XeSizeType size) {
		if(sizeMap.isEmpty()) {
			// setup map first time
			for(final MeSizeHint sizeHint : MeSizeHint.values()) {
				sizeMap.put(sizeHint.getSizeName(), McOpt.opt(sizeHint));
			}
			sizeMap.put(McKey.key("standard"), McOpt.<MeSizeHint> none());
		}
		if(size == null) {
			return McOpt.none();
		} else {
			// The key is made from the JAXB value string and compared with the size-name keys
			// filled in above.
			final MiKey sizeKey = McKey.key(size.value());
			if(sizeMap.containsKeyTS(sizeKey)) {
				return sizeMap.getTS(sizeKey);
			} else {
				McMdmlErrors.reportMdmlError("Unknown 'size' attribute value: '" + size + "'", true);
			}
		}
		// Handle reported mdml error
		throw McError.create("Unreachable code");
	}

	/**
	 * Same null handling as findSizeValue; non-null values take the same map lookup and error
	 * path.
	 */
	public static MiOpt<MeSizeHint> findSizeValueOpt(final XeSizeType size) {
		if(size == null) {
			return McOpt.none();
		} else {
			return findSizeValue(size);
		}
	}

	/**
	 * A null position falls back to McMdmlDefaultValues.STANDARD_VALUE_OF_TYPE_UNIT_POSITION, the
	 * same value that "standard" maps to.
	 */
	public static MeMdmlTypeUnitPosition findUnitPositionValue(final XeUnitPositionType position) {
		if(positionMap.isEmpty()) {
			// setup map first time
			positionMap.put("standard", McMdmlDefaultValues.STANDARD_VALUE_OF_TYPE_UNIT_POSITION);
			positionMap.put("postfix", MeMdmlTypeUnitPosition.POSTFIX);
			positionMap.put("prefix", MeMdmlTypeUnitPosition.PREFIX);
			positionMap.put("currency", MeMdmlTypeUnitPosition.CURRENCY);
		}
		if(position == null) {
			return McMdmlDefaultValues.STANDARD_VALUE_OF_TYPE_UNIT_POSITION;
		} else {
			return positionMap.getTS(position.value());
		}
	}

	/**
	 * Reads tab names, so "tab4" gives 4 and "_" gives none; McMdmlSpanValue uses it for each side
	 * of a two-entry span.
	 */
	public static MiOpt<Integer> findSpanValue(final String tab) {
		initializeSpanMaps();
		return spanMap.getTS(tab);
	}

	/**
	 * "tabCol5" gives 5; McMdmlSpanValue takes this as the end column and one less as the start.
	 */
	public static MiOpt<Integer> findTabColumnSpanValue(final String tabCol) {
		initializeSpanMaps();
		return spanColumnMap.getTS(tabCol);
	}

	/**
	 * Both span maps are filled here, so either lookup sets up both.
	 */
	private static void initializeSpanMaps() {
		if(spanColumnMap.isEmpty()) {
			spanColumnMap.put("tabCol1", McOpt.opt(1));
			spanColumnMap.put("tabCol2", McOpt.opt(2));
			spanColumnMap.put("tabCol3", McOpt.opt(3));
			spanColumnMap.put("tabCol4", McOpt.opt(4));
			spanColumnMap.put("tabCol5", McOpt.opt(5));
			spanColumnMap.put("tabCol6", McOpt.opt(6));
			spanColumnMap.put("tabCol7", McOpt.opt(7));
			spanColumnMap.put("tabCol8", McOpt.opt(8));
			spanColumnMap.put("tabCol9", McOpt.opt(9));
			spanColumnMap.put("tabCol10", McOpt.opt(10));
			spanColumnMap.put("tabCol11", McOpt.opt(11));
			spanColumnMap.put("tabCol12", McOpt.opt(12));
		}

		if(spanMap.isEmpty()) {
			spanMap.put("_", McOpt.<Integer> none());
			spanMap.put("tab0", McOpt.opt(0));
			spanMap.put("tab1", McOpt.opt(1));
			spanMap.put("tab2", McOpt.opt(2));
			spanMap.put("tab3", McOpt.opt(3));
			spanMap.put("tab4", McOpt.opt(4));
			spanMap.put("tab5", McOpt.opt(5));
			spanMap.put("tab6", McOpt.opt(6));
			spanMap.put("tab7", McOpt.opt(7));
			spanMap.put("tab8", McOpt.opt(8));
			spanMap.put("tab9", McOpt.opt(9));
			spanMap.put("tab10", McOpt.opt(10));
			spanMap.put("tab11", McOpt.opt(11));
			spanMap.put("tab12", McOpt.opt(12));
		}
	}

	/**
	 * Same numbers as spanMap, without the option wrapper and without "_".
	 */
	public static Integer findTabValue(final String tab) {
		initializeTabMap();
		return tabMap.getTS(tab);
	}

	/**
	 * Lets callers test a name before calling findTabValue.
	 */
	public static boolean isTabType(final String tab) {
		initializeTabMap();
		return tabMap.containsKeyTS(tab);
	}

	private static void initializeTabMap() {
		if(tabMap.isEmpty()) {
			tabMap.put("tab0", 0);
			tabMap.put("tab1", 1);
			tabMap.put("tab2", 2);
			tabMap.put("tab3", 3);
			tabMap.put("tab4", 4);
			tabMap.put("tab5", 5);
			tabMap.put("tab6", 6);
			tabMap.put("tab7", 7);
			tabMap.put("tab8", 8);
			tabMap.put("tab9", 9);
			tabMap.put("tab10", 10);
			tabMap.put("tab11", 11);
			tabMap.put("tab12", 12);
		}
	}

	/**
	 * tabCol1 to tabCol12 as plain integers, matching spanColumnMap.
	 */
	public static Integer findTabColValue(final String tab) {
		initializeTabColMap();
		return tabColMap.getTS(tab);
	}

	public static boolean isTabColType(final String tab) {
		initializeTabColMap();
		return tabColMap.containsKeyTS(tab);
	}

	private static void initializeTabColMap() {
		if(tabColMap.isEmpty()) {
			tabColMap.put("tabCol1", 1);
			tabColMap.put("tabCol2", 2);
			tabColMap.put("tabCol3", 3);
			tabColMap.put("tabCol4", 4);
			tabColMap.put("tabCol5", 5);
			tabColMap.put("tabCol6", 6);
			tabColMap.put("tabCol7", 7);
			tabColMap.put("tabCol8", 8);
			tabColMap.put("tabCol9", 9);
			tabColMap.put("tabCol10", 10);
			tabColMap.put("tabCol11", 11);
			tabColMap.put("tabCol12", 12);
		}
	}
}
