/*
 * Reads MDML form layout settings from a resource bundle and serves them through the
 * MiMdmlConfiguration getters. The constructor wraps the bundle in McMdmlConfigurationBundle and
 * builds the named field and column size tables first, because the per-type sizes and several
 * field sizes are resolved against those tables. It then caches most values in final fields. Only
 * block insets and block anchoring are read from the bundle again on each call. Any exception
 * during construction is logged and replaced by a generic McError, so an instance either exists
 * fully initialized or not at all.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link MiMdmlConfiguration} using a MdmlConfigurationBundle
 * 
 */
public class McMdmlConfiguration implements MiMdmlConfiguration {
	/**
	 * Static logger, used only to report a failure inside the constructor.
	 */
	@SuppressWarnings("hiding")
	private final static Logger logger = LoggerFactory.getLogger(McMdmlConfiguration.class);

	/**
	 * Kept after construction because the block getters still query it on every call, and the
	 * initialize methods read it, so it is assigned before them.
	 */
	private final McMdmlConfigurationBundle configurationBundle;
	/**
	 * Field widths keyed by the six size names tiny to vast. Type sizes and the calendar,
	 * interval, period, year, key, multiline and checkbox sizes are resolved with this table
	 * passed in, so it must be built before any of them.
	 */
	private final MiMap<MiKey, MiSizes> namedSizes;
	/**
	 * Column widths keyed by the same six size names. The type column widths and the key column
	 * width are resolved against it.
	 */
	private final MiMap<MiKey, Integer> namedColumnSizes;
	/**
	 * Holds one entry per MeFormElements constant, filled once in the constructor.
	 */
	private final MiMap<MeFormElements, MiInsets> elementInsets;
	/**
	 * Holds one entry per MeType constant. A constant without a case in getTypeName makes
	 * construction fail.
	 */
	private final MiMap<MeType, MiSizes> typeSizes;
	private final MiMap<MeType, Integer> columnTypeSizes;
	private final MiInsets formInsets;
	private final MiInsets groupInsets;
	private final MiInsets gridInsets;
	private final MiMargins formMargins;
	private final MiMargins groupMargins;
	private final MiMargins gridMargins;
	private final MiMargins untitledGroupMargins;
	private final MeAnchoringStrategy groupAnchoring;
	private final MiSizes calendarFieldSize;
	private final MiSizes intervalFieldSize;
	private final MiSizes periodFieldSize;
	private final MiSizes yearFieldSize;
	private final MiSizes keyFieldSize;
	private final MiSizes multilineTextFieldSize;
	private final MiSizes checkBoxSize;
	private final int columnKeySize;
	private final int zipCodeFieldSize;
	/**
	 * This and the next two limits come from the compactfilter properties, parsed as ints when the
	 * object is built.
	 */
	private final int maximumRowsForValuePicker;
	private final int maximumSuggestionsForValuePicker;
	private final int maximumSuggestionsForValuePickerOnDemand;
	/**
	 * These four flags use Boolean.valueOf, which gives true only for the text "true" in any case
	 * and false for anything else, including null.
	 */
	private final boolean maybeOpenFieldDefaultFramedWhenClosed;
	private final boolean neverOpenFieldDefaultFramedWhenClosed;
	private final boolean maybeOpenGridFieldDefaultFramedWhenClosed;
	private final boolean neverOpenGridFieldDefaultFramedWhenClosed;

	/**
	 * The order of assignments matters. The bundle comes first because every initialize method
	 * reads it. The named tables come before the type tables and the field sizes that take them as
	 * the lookup argument.
	 */
	public McMdmlConfiguration(final ResourceBundle configuration) {
		try {
			this.configurationBundle = new McMdmlConfigurationBundle(configuration);
			this.namedSizes = initializeNamedSizes();
			this.namedColumnSizes = initializeNamedColumnSizes();
			this.elementInsets = initializeElementInsets();
			this.typeSizes = initializeTypeSizes();
			this.columnTypeSizes = initializeColumnTypeSizes();
			this.formInsets = this.configurationBundle.getInsetsPropertyValue(McMdmlConfigurationBundle.namespace("form"), "insets");
			this.groupInsets = this.configurationBundle.getInsetsPropertyValue(McMdmlConfigurationBundle.namespace("group"), "insets");
			this.gridInsets = this.configurationBundle.getInsetsPropertyValue(McMdmlConfigurationBundle.namespace("grid"), "insets");
			this.formMargins = this.configurationBundle.getMarginsPropertyValue(McMdmlConfigurationBundle.namespace("form"), "margins");
			this.groupMargins = this.configurationBundle.getMarginsPropertyValue(McMdmlConfigurationBundle.namespace("group"), "margins");
			this.gridMargins = this.configurationBundle.getMarginsPropertyValue(McMdmlConfigurationBundle.namespace("grid"), "margins");
			this.untitledGroupMargins = this.configurationBundle.getMarginsPropertyValue(McMdmlConfigurationBundle.namespace("untitledgroup"), "margins");
			this.groupAnchoring = this.configurationBundle.getAnchoringStrategyPropertyValue(McMdmlConfigurationBundle.namespace("group"), "anchoring");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric value. The
			// catch below turns that into the generic McError, and the result is unboxed into the
			// int field.
			this.zipCodeFieldSize = Integer
					.valueOf(this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace("zipcode"), "field.width"));
			this.calendarFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("calendar"), "field.widths",
					this.namedSizes);
			this.intervalFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("interval"), "field.widths",
					this.namedSizes);
			this.periodFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("period"), "field.widths",
					this.namedSizes);
			this.yearFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("year"), "field.widths", this.namedSizes);
			this.keyFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("key"), "field.widths", this.namedSizes);
			this.multilineTextFieldSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("multilinetext"),
					"field.widths", this.namedSizes);
			this.checkBoxSize = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace("checkbox"), "field.widths",
					this.namedSizes);
			// The key column width is resolved with the named column table, not the named field
			// size table used for field widths.
			this.columnKeySize = this.configurationBundle.getColumnSizesPropertyValue(McMdmlConfigurationBundle.namespace("key"), "column.width",
					this.namedColumnSizes);
			// namespace() with no argument gives the root namespace for settings that are not tied
			// to one element.
			this.maximumRowsForValuePicker = Integer.valueOf(
					this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace(), "compactfilter.maxrows"));
			this.maximumSuggestionsForValuePicker = Integer.valueOf(
					this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace(), "compactfilter.maxsuggestions"));
			// Uses the same property key as the normal limit, under the "ondemand" namespace.
			this.maximumSuggestionsForValuePickerOnDemand = Integer.valueOf(
					this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace("ondemand"), "compactfilter.maxsuggestions"));
			this.maybeOpenFieldDefaultFramedWhenClosed = Boolean
					.valueOf(this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace(), "field.maybe_open.default_frame"));
			this.neverOpenFieldDefaultFramedWhenClosed = Boolean
					.valueOf(this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace(), "field.never_open.default_frame"));
			this.maybeOpenGridFieldDefaultFramedWhenClosed = Boolean.valueOf(
					this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace("grid"), "field.maybe_open.default_frame"));
			this.neverOpenGridFieldDefaultFramedWhenClosed = Boolean.valueOf(
					this.configurationBundle.getMostSpecificPropertyValue(McMdmlConfigurationBundle.namespace("grid"), "field.never_open.default_frame"));
		} catch (final Exception e) {
			// The cause's message goes only to the log. The thrown McError carries a fixed text.
			if (logger.isErrorEnabled()) { logger.error(e.getMessage()); }
			throw McError.create("Error initializing MDML properties");
		}
	}

	/**
	 * The lookup argument is an empty map, because this table is itself the lookup that later
	 * calls use and does not exist yet. The result is wrapped unmodifiable.
	 */
	private MiMap<MiKey, MiSizes> initializeNamedSizes() {
		final MiMap<MiKey, MiSizes> emptyMap = McTypeSafe.emptyMap();
		final Map<MiKey, MiSizes> result = new HashMap<MiKey, MiSizes>();
		final String[] sizeNames = { "tiny", "small", "medium", "large", "huge", "vast" };
		for (final String sizeName : sizeNames) {
			final MiSizes sizes = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace(sizeName), "field.widths", emptyMap);
			result.put(McKey.key(sizeName), sizes);
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	/**
	 * Mirrors initializeNamedSizes for column widths, again with an empty lookup map.
	 */
	private MiMap<MiKey, Integer> initializeNamedColumnSizes() {
		final MiMap<MiKey, Integer> emptyMap = McTypeSafe.emptyMap();
		final Map<MiKey, Integer> result = new HashMap<MiKey, Integer>();
		final String[] sizeNames = { "tiny", "small", "medium", "large", "huge", "vast" };
		for (final String sizeName : sizeNames) {
			final Integer size = this.configurationBundle.getColumnSizesPropertyValue(McMdmlConfigurationBundle.namespace(sizeName), "column.width", emptyMap);
			result.put(McKey.key(sizeName), size);
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	/**
	 * Each element's namespace comes from its getPropertyName, read with the key "element.insets".
	 */
	private MiMap<MeFormElements, MiInsets> initializeElementInsets() {
		final EnumMap<MeFormElements, MiInsets> result = new EnumMap<MeFormElements, MiInsets>(MeFormElements.class);
		for (final MeFormElements elementType : MeFormElements.values()) {
			final MiInsets elementInsetsValue = this.configurationBundle.getInsetsPropertyValue(McMdmlConfigurationBundle.namespace(elementType
					.getPropertyName()), "element.insets");
			result.put(elementType, elementInsetsValue);
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	/**
	 * For each data type, the namespace is the name from getTypeName, so REAL reads its widths
	 * under "decimal".
	 */
	private MiMap<MeType, MiSizes> initializeTypeSizes() {
		final EnumMap<MeType, MiSizes> result = new EnumMap<MeType, MiSizes>(MeType.class);
		for (final MeType type : MeType.values()) {
			final String typeName = getTypeName(type);
			final MiSizes sizesValue = this.configurationBundle.getSizesPropertyValue(McMdmlConfigurationBundle.namespace(typeName), "field.widths",
					this.namedSizes);
			result.put(type, sizesValue);
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	/**
	 * Same walk as initializeTypeSizes, but reading "column.width" against the named column table.
	 */
	private MiMap<MeType, Integer> initializeColumnTypeSizes() {
		final EnumMap<MeType, Integer> result = new EnumMap<MeType, Integer>(MeType.class);
		for (final MeType type : MeType.values()) {
			final String typeName = getTypeName(type);
			final Integer sizesValue = this.configurationBundle.getColumnSizesPropertyValue(McMdmlConfigurationBundle.namespace(typeName), "column.width",
					this.namedColumnSizes);
			result.put(type, sizesValue);
		}
		return McTypeSafe.unmodifiableMap(result);
	}

	/**
	 * Maps a data type to its namespace segment. The names are not always the lowercase constant:
	 * REAL gives "decimal" and DATA_MAP gives "datamap". Any other constant throws, which the
	 * constructor catches and rethrows as McError.
	 */
	private static String getTypeName(final MeType type) {
		switch (type) {
		case AMOUNT:
			return "amount";
		case STRING:
			return "string";
		case INTEGER:
			return "integer";
		case BOOLEAN:
			return "boolean";
		case DATE:
			return "date";
		case TIME:
			return "time";
		case POPUP:
			return "popup";
		case REAL:
			return "decimal";
		case DATA_MAP:
			return "datamap";
		default:
			throw McError.create("Unknown data type : " + type.name());
		}
	}

	// - blocks ------------------------------------------------------------------

	@Override
	public MiInsets getBlockInsetsProperty(final MeFormElements elementType, final MeBlock block) {
		// Not cached: each call reads the bundle with a two-part namespace of element name, then
		// block name, and the key "block.insets".
		return this.configurationBundle.getInsetsPropertyValue(
				McMdmlConfigurationBundle.namespace(elementType.getPropertyName(), block.getPropertyName()), "block.insets");
	}

	@Override
	public MeAnchoringStrategy getBlockAnchoringProperty(final MeFormElements elementType, final MeBlock block) {
		// Also read on every call, under the same element and block namespace as
		// getBlockInsetsProperty, with the key "block.anchoring".
		return this.configurationBundle.getAnchoringStrategyPropertyValue(
				McMdmlConfigurationBundle.namespace(elementType.getPropertyName(), block.getPropertyName()), "block.anchoring");
	}

	// - form --------------------------------------------------------------------

	@Override
	public MiInsets getFormInsetsProperty() {
		return this.formInsets;
	}

	@Override
	public MiMargins getFormMarginsProperty() {
		return this.formMargins;
	}

	// - group -------------------------------------------------------------------

	@Override
	public MiInsets getGroupInsetsProperty() {
		return this.groupInsets;
	}

	@Override
	public MiMargins getGroupMarginsProperty(final boolean untitledGroup) {
		// An untitled group gets the margins from the "untitledgroup" namespace. Titled groups use
		// those from "group".
		return untitledGroup ? this.untitledGroupMargins : this.groupMargins;
	}

	// - grid --------------------------------------------------------------------

	@Override
	public MiInsets getGridInsetsProperty() {
		return this.gridInsets;
	}

	@Override
	public MiMargins getGridMarginsProperty() {
		return this.gridMargins;
	}

	// - elements ----------------------------------------------------------------

	@Override
	public MiInsets getElementInsetsProperty(final MeFormElements elementType) {
		// The map was filled for every constant, so a non-null element always finds an entry.
		return this.elementInsets.getTS(elementType);
	}

	@Override
	public MeAnchoringStrategy getGroupAnchoringStrategy() {
		return this.groupAnchoring;
	}

	// - type --------------------------------------------------------------------

	@Override
	public MiSizes getTypeDependentSize(final MeType dataType) {
		// Every MeType has an entry, since construction fails if any type lacks a name.
		return this.typeSizes.getTS(dataType);
	}

	// - field type dependent values ---------------------------------------------

	@Override
	public int getZipCodeFieldSize() {
		return this.zipCodeFieldSize;
	}

	@Override
	public MiSizes getCalendarFieldSize() {
		return this.calendarFieldSize;
	}

	@Override
	public MiSizes getIntervalFieldSize() {
		return this.intervalFieldSize;
	}

	@Override
	public MiSizes getPeriodFieldSize() {
		return this.periodFieldSize;
	}

	@Override
	public MiSizes getYearFieldSize() {
		return this.yearFieldSize;
	}

	@Override
	public MiSizes getKeyFieldSize() {
		return this.keyFieldSize;
	}

	@Override
	public MiSizes getMultilineTextFieldSize() {
		return this.multilineTextFieldSize;
	}

	@Override
	public MiSizes getCheckBoxSize() {
		return this.checkBoxSize;
	}

	// - size hint ---------------------------------------------------------------

	@Override
	public MiSizes getSizeHintSize(final MeSizeHint sizeHint) {
		// The hint gives a size name, which is looked up in the table of the six named sizes built
		// at construction.
		final MiKey sizeName = sizeHint.getSizeName();
		return this.namedSizes.getTS(sizeName);
	}

	// - grid values -------------------------------------------------------------

	@Override
	public int getColumnKeySize() {
		return this.columnKeySize;
	}

	@Override
	public int getColumnSizeHintSize(final MeSizeHint sizeHint) {
		final MiKey sizeName = sizeHint.getSizeName();
		// The Integer from the named column table is unboxed into the int result, so a null entry
		// would throw NullPointerException here.
		return this.namedColumnSizes.getTS(sizeName);
	}

	@Override
	public int getColumnTypeDependentSize(final MeType dataType) {
		// Unboxed the same way as getColumnSizeHintSize, from the per-type column table.
		return this.columnTypeSizes.getTS(dataType);
	}

	// - field settings ----------------------------------------------------------

	@Override
	public int getMaximumRowsForCompactFilter() {
		return this.maximumRowsForValuePicker;
	}

	@Override
	public int getMaximumSuggestionsForCompactFilter(final boolean onDemandMode) {
		// For example, with onDemandMode true this returns the "ondemand"
		// compactfilter.maxsuggestions value rather than the root one.
		return onDemandMode ? this.maximumSuggestionsForValuePickerOnDemand : this.maximumSuggestionsForValuePicker;
	}

	// - frame settings

	@Override
	public boolean isMaybeOpenFieldDefaultFramedWhenClosed() {
		return this.maybeOpenFieldDefaultFramedWhenClosed;
	}

	@Override
	public boolean isNeverOpenFieldDefaultFramedWhenClosed() {
		return this.neverOpenFieldDefaultFramedWhenClosed;
	}

	/**
	 * The two grid flags come from the "grid" namespace, and the two field flags above from the
	 * root namespace.
	 */
	@Override
	public boolean isMaybeOpenGridFieldDefaultFramedWhenClosed() {
		return this.maybeOpenGridFieldDefaultFramedWhenClosed;
	}

	@Override
	public boolean isNeverOpenGridFieldDefaultFramedWhenClosed() {
		return this.neverOpenGridFieldDefaultFramedWhenClosed;
	}

	/**
	 * Returns a string identifying the configuration
	 * 
	 */
	@Override
	public String toString() {
		// A fixed name that does not include any of the loaded property values.
		return "McMdmlConfiguration";
	}
}
