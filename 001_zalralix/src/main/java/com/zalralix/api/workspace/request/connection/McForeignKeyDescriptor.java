/*
 * Builds foreign-key descriptors whose fields are set once, through three factories that fill a
 * private constructor: switched keys declared by panes, a pane's own primary key, and popup
 * enumeration fields. Every field map comes from createFieldMap and keeps insertion order. Lookups
 * such as getForeignFieldName search the link map before the supplement map. isEnabled uses a
 * record's switch field to decide whether a switched key applies. reverse and asGeneric wrap the
 * same descriptor to read it in the other direction, and combine merges a reversed key's links
 * into a new descriptor without changing this one.
 */
package com.zalralix.api.workspace.request.connection;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.field.MiFieldOpeness;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class McForeignKeyDescriptor implements MiForeignKeyDescriptor {

	private static final long serialVersionUID = 1L;

	/**
	 * createPopupForeignKeyDescriptor maps each given host field onto this one foreign field, so
	 * several host fields may share it.
	 */
	private static final MiKey POPUP_FIELD_NAME = McKey.key("Value");
	/**
	 * Every primary-key descriptor gets this name, so two of them differ only by pane and fields.
	 */
	private static final MiKey PRIMARY_KEY_NAME = McKey.key("#primary");

	private final MiKey name;
	private final MiText title;
	private final MiContainerPaneName hostPane;
	private final MiContainerPaneName searchPane;
	private final MiFieldMap linkFields;
	private final MiFieldMap supplementFields;
	private final boolean searchOnly;
	private final boolean popup;
	/**
	 * Switch data for isEnabled: with no switch field the key always applies; a defined case value
	 * is the only value that enables it; otherwise every value outside nonDefaultValues does.
	 */
	private final MiOpt<MiKey> switchFieldName;
	private final MiOpt<McDataValue> caseValue;
	private final List<McDataValue> nonDefaultValues;

	private McForeignKeyDescriptor(final MiKey name, final MiText title, final MiContainerPaneName hostPane, final MiContainerPaneName searchPane,
			final MiFieldMap linkFields, final MiFieldMap supplementFields, final boolean searchOnly, final boolean popup, final MiOpt<MiKey> switchFieldName,
			final MiOpt<McDataValue> caseValue, final List<McDataValue> nonDefaultValues) {
		this.name = name;
		this.title = title;
		this.hostPane = hostPane;
		this.searchPane = searchPane;
		this.linkFields = linkFields;
		this.supplementFields = supplementFields;
		this.searchOnly = searchOnly;
		this.popup = popup;
		this.switchFieldName = switchFieldName;
		this.caseValue = caseValue;
		// Copied so that later changes to the caller's list do not alter isEnabled.
		this.nonDefaultValues = new ArrayList<>(nonDefaultValues);
	}

	public static MiFieldMap createFieldMap() {
		// LinkedHashMap-based, so keys keep insertion order; createGeneratedPopupForeignKeyName()
		// relies on that when it takes keySetTS().get(0).
		return new McFieldMap();
	}

	/** The field of a popup's search pane that holds the value. */
	public static MiKey getPopupFieldName() {
		return POPUP_FIELD_NAME;
	}

	public static MiKey createGeneratedPopupForeignKeyName(final MiKey popupTypeName, final MiKey fieldName) {
		// Builds "popup:" followed by the canonical type name, ":" and the canonical field name;
		// the instance overload passes the descriptor's own name and its first link field.
		return McKey.key("popup:" + popupTypeName.asCanonical() + ":" + fieldName.asCanonical());
	}

	/**
	 * A key declared by a pane; with a switch field it applies for the case value, or, without one, for every value not in
	 * the non-default list.
	 */
	public static MiForeignKeyDescriptor createDynamicForeignKeyDescriptor(final MiKey name, final MiText title, final MiContainerPaneName hostPane,
			final MiFieldMap linkFields, final MiFieldMap supplementFields, final MiContainerPaneName searchPane, final boolean searchOnly,
			final MiOpt<MiKey> switchFieldName, final MiOpt<McDataValue> caseValue, final List<McDataValue> nonDefaultValues) {
		// Keys built here are never popups; popup is passed as false.
		return new McForeignKeyDescriptor(name, title, hostPane, searchPane, linkFields, supplementFields, searchOnly, false, switchFieldName, caseValue,
				nonDefaultValues);
	}

	/** The pane's primary key as a key onto the pane itself. */
	public static MiForeignKeyDescriptor createPrimaryForeignKeyDescriptor(final MiContainerPaneName pane, final List<MiKey> primaryKeys) {
		// Each primary key field links to the field of the same name, because host and search pane
		// are the same pane; e.g. keys [Id, Nr] give Id→Id and Nr→Nr.
		final MiFieldMap keys = createFieldMap();
		for(final MiKey key : primaryKeys) {
			keys.put(key, key);
		}
		// The title is undefined and there are no supplement fields and no switch field, so
		// isEnabled is always true for this key.
		return new McForeignKeyDescriptor(PRIMARY_KEY_NAME, McText.undefined(), pane, pane, keys, createFieldMap(), false, false, McOpt.none(), McOpt.none(),
				new ArrayList<>());
	}

	/** An enumeration field as a key onto the popup's search pane. */
	public static MiForeignKeyDescriptor createPopupForeignKeyDescriptor(final MiKey popupTypeName, final MiContainerPaneName hostPane,
			final MiContainerPaneName searchPane, final List<MiKey> fields) {
		final MiFieldMap keys = createFieldMap();
		for(final MiKey field : fields) {
			// Every enumeration field maps to the single Value field; e.g. fields A and B give
			// A→Value and B→Value.
			keys.put(field, POPUP_FIELD_NAME);
		}
		// The popup type name becomes the key's name and popup is true, which
		// createGeneratedPopupForeignKeyName() requires.
		return new McForeignKeyDescriptor(popupTypeName, McText.undefined(), hostPane, searchPane, keys, createFieldMap(), false, true, McOpt.none(),
				McOpt.none(), new ArrayList<>());
	}

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiContainerPaneName getHostContainerPaneName() {
		return this.hostPane;
	}

	@Override
	public MiContainerPaneName getSearchContainerPaneName() {
		return this.searchPane;
	}

	@Override
	public MiFieldMap getLinkFieldMap() {
		return this.linkFields;
	}

	@Override
	public MiFieldMap getSupplementFieldMap() {
		return this.supplementFields;
	}

	@Override
	public MiSet<MiKey> getHostFieldNames() {
		// A fresh linked set in link-map order holding the link fields only; changing it does not
		// touch the map.
		final MiSet<MiKey> names = McTypeSafe.createLinkedHashSet();
		names.addAll(this.linkFields.keySet());
		return names;
	}

	@Override
	public MiKey getForeignFieldName(final MiKey hostFieldName) {
		// A host field found in both maps resolves through the link map. A field found in neither
		// map raises an error instead of returning null.
		final MiKey link = this.linkFields.get(hostFieldName);
		if(link != null) {
			return link;
		}
		final MiKey supplement = this.supplementFields.get(hostFieldName);
		if(supplement != null) {
			return supplement;
		}
		throw McError.create("Field '" + hostFieldName + "' is not part of foreign key '" + this.name + "'");
	}

	@Override
	public boolean isSupplementField(final MiKey hostFieldName) {
		return this.supplementFields.containsKey(hostFieldName);
	}

	@Override
	public MiOpt<MiKey> getSwitchFieldName() {
		return this.switchFieldName;
	}

	@Override
	public boolean isDynamic() {
		return this.switchFieldName.isDefined();
	}

	@Override
	public boolean isPopup() {
		return this.popup;
	}

	@Override
	public boolean isIncomplete() {
		return this.searchOnly;
	}

	@Override
	public boolean isEnabled(final MiOpt<MiRecordValue> record) {
		if(this.switchFieldName.isNone()) {
			return true;
		}
		// A switched key needs a record that has a value in the switch field; a missing record or
		// value disables it.
		if(record.isNone()) {
			return false;
		}
		final MiOpt<McDataValue> value = record.get().getValOpt(this.switchFieldName.get());
		if(value.isNone()) {
			return false;
		}
		// Example: switch field Kind with case value 2: a record with Kind=2 enables the key and
		// Kind=3 does not. With no case value and nonDefaultValues [2], Kind=3 enables it and
		// Kind=2 does not.
		if(this.caseValue.isDefined()) {
			return this.caseValue.get().equalsTS(value.get());
		}
		for(final McDataValue other : this.nonDefaultValues) {
			if(other.equalsTS(value.get())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isSearchEnabled(final MiKey hostFieldName, final MePaneState mode, final MiFieldOpeness openness) {
		// A field open in both modes is searchable in any mode; otherwise only the set for INIT or
		// EXIST counts, and any other state gives false.
		if(openness.getFieldsOpenInBothModes().containsTS(hostFieldName)) {
			return true;
		}
		switch(mode) {
		case INIT:
			return openness.getFieldsOpenInInitModeOnly().containsTS(hostFieldName);
		case EXIST:
			return openness.getFieldsOpenInExistModeOnly().containsTS(hostFieldName);
		default:
			return false;
		}
	}

	@Override
	public MiKey createGeneratedPopupForeignKeyName() {
		// Needs a popup with at least one link field, because the name is built from the first
		// host field in insertion order.
		if(!this.popup || this.linkFields.isEmpty()) {
			throw McError.create("Not a popup foreign key: " + this.name);
		}
		return createGeneratedPopupForeignKeyName(this.name, this.linkFields.keySetTS().get(0));
	}

	@Override
	public MiReversedForeignKeyDescriptor reverse() {
		// A thin wrapper holding this descriptor; asNormal on it gives this descriptor back.
		return new McReversed(this);
	}

	@Override
	public MiForeignKeyDescriptor combine(final MiReversedForeignKeyDescriptor reversed) {
		// Starts from a copy of this key's links, then adds each link of the reversed key's normal
		// form with host and foreign swapped. On a clash the reversed entry overwrites. Example:
		// own A→X plus reversed B→C adds C→B.
		final MiFieldMap links = createFieldMap();
		links.putAll(this.linkFields);
		for(final Map.Entry<MiKey, MiKey> entry : reversed.asNormal().getLinkFieldMap().entrySetTS()) {
			links.put(entry.getValue(), entry.getKey());
		}
		// The supplement map object is passed on as it is, while the constructor copies
		// nonDefaultValues.
		return new McForeignKeyDescriptor(this.name, this.title, this.hostPane, this.searchPane, links, this.supplementFields, this.searchOnly, this.popup,
				this.switchFieldName, this.caseValue, this.nonDefaultValues);
	}

	@Override
	public MiGenericForeignKeyDescriptor asGeneric() {
		final MiForeignKeyDescriptor normal = this;
		// Each asReversed call on this view builds a new reversed wrapper.
		return new MiGenericForeignKeyDescriptor() {
			@Override
			public MiForeignKeyDescriptor asNormal() {
				return normal;
			}

			@Override
			public MiReversedForeignKeyDescriptor asReversed() {
				return normal.reverse();
			}
		};
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McForeignKeyDescriptor)) {
			return false;
		}
		final McForeignKeyDescriptor other = (McForeignKeyDescriptor)obj;
		// Equality uses name, host pane and link fields only, and ignores title, search pane,
		// supplement fields and switch settings. hashCode hashes a subset of these, so equal
		// descriptors hash alike.
		return this.name.equalsTS(other.name) && Objects.equals(this.hostPane, other.hostPane) && this.linkFields.equals(other.linkFields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.linkFields);
	}

	@Override
	public String toString() {
		return "McForeignKeyDescriptor [" + this.name + ": " + this.hostPane + " " + this.linkFields + " -> " + this.searchPane + "]";
	}

	/**
	 * The reversed view of a normal descriptor; it holds no state of its own and leads back
	 * through asNormal.
	 */
	private static final class McReversed implements MiReversedForeignKeyDescriptor {
		private static final long serialVersionUID = 1L;
		private final MiForeignKeyDescriptor normal;

		McReversed(final MiForeignKeyDescriptor normal) {
			this.normal = normal;
		}

		@Override
		public MiForeignKeyDescriptor asNormal() {
			return this.normal;
		}

		@Override
		public MiGenericForeignKeyDescriptor asGeneric() {
			final MiReversedForeignKeyDescriptor reversed = this;
			// Its generic view returns this same reversed object from asReversed instead of
			// reversing again.
			return new MiGenericForeignKeyDescriptor() {
				@Override
				public MiForeignKeyDescriptor asNormal() {
					return reversed.asNormal();
				}

				@Override
				public MiReversedForeignKeyDescriptor asReversed() {
					return reversed;
				}
			};
		}

		@Override
		public String toString() {
			return "reversed " + this.normal;
		}
	}

	/**
	 * An insertion-ordered map from host field to foreign field; the TS accessors return new list
	 * copies, so changes to them do not reach the map.
	 */
	private static final class McFieldMap extends LinkedHashMap<MiKey, MiKey> implements MiFieldMap {
		private static final long serialVersionUID = 1L;

		@Override
		public List<Map.Entry<MiKey, MiKey>> entrySetTS() {
			return new ArrayList<>(entrySet());
		}

		@Override
		public MiList<MiKey> keySetTS() {
			return McTypeSafe.convertList(new ArrayList<>(keySet()));
		}

		@Override
		public MiList<MiKey> valuesTS() {
			return McTypeSafe.convertList(new ArrayList<>(values()));
		}

		@Override
		public MiPair<MiList<MiKey>, MiList<MiKey>> getKeyValueLists() {
			return McPair.create(keySetTS(), valuesTS());
		}
	}
}
