/*
 * Registers foreign key descriptors by name and tags each one with roles (binding, search, popup)
 * that decide which getters may return it. Non-popup keys come in through add, and popup keys
 * through addPopupForeignKey under a name the descriptor generates. markAsSearchForeignKey and
 * markAsHierarchyParentReference work on a key that was already added, so they must follow its
 * registration. add also records, for each switch field, the host fields of the key that declares
 * it, which getFieldsSwitchedBy returns.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.util.McOpt;
import com.zalralix.util.McToStringBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.EnumSet;
import java.util.Map;

public class McForeignKeyRepository implements MiForeignKeyRepository {
	/**
	 * Roles a descriptor can hold; they are set in the typed descriptor's constructor and by
	 * markAsSearchForeignKey.
	 */
	private enum MeType {BINDING, SEARCH, POPUP}

	/**
	 * Shared empty result returned for fields that switch nothing.
	 */
	private static final MiSet<MiKey> NO_SWITCHED_FIELDS = McTypeSafe.emptySet();
	private final MiMap<MiKey, McTypedForeignKeyDescriptor> foreignKeys = McTypeSafe.createHashMap();
	private MiOpt<MiForeignKeyDescriptor> hierarchyParentReferenceForeignKey = McOpt.none();
	/**
	 * Maps a switch field name to the host fields of the key declaring it; a later key with the
	 * same switch field replaces the set rather than merging into it.
	 */
	private final MiMap<MiKey, MiSet<MiKey>> switchFieldEntries = McTypeSafe.createHashMap();

	/**
	 * Adding a name twice replaces the descriptor, and its roles start over from the constructor's
	 * rules.
	 */
	public void add(final MiForeignKeyDescriptor foreignKeyDescriptor) {
		McAssert.assertFalse(foreignKeyDescriptor.isPopup(), "Popup foreign keys cannot be added using add method");
		McTypedForeignKeyDescriptor fk = new McTypedForeignKeyDescriptor(foreignKeyDescriptor);
		foreignKeys.putTS(foreignKeyDescriptor.getName(), fk);
		MiOpt<MiKey> switchField = fk.get().getSwitchFieldName();
		if (switchField.isDefined()) {
			MiSet<MiKey> setOfRelatedKeyFields = McTypeSafe.createHashSet();
			setOfRelatedKeyFields.addAll(fk.get().getHostFieldNames());
			switchFieldEntries.putTS(switchField.get(), setOfRelatedKeyFields);
		}
	}

	/**
	 * Stored under the descriptor's generated popup name, so later lookups must use that name.
	 */
	public void addPopupForeignKey(MiForeignKeyDescriptor foreignKeyDescriptor, MiKey instanceName) {
		McAssert.assertTrue(foreignKeyDescriptor.isPopup(), "Only popup foreign keys can be added using addPopupForeignKey method");
		MiKey generatedName = foreignKeyDescriptor.createGeneratedPopupForeignKeyName();
		foreignKeys.putTS(generatedName, new McTypedForeignKeyDescriptor(foreignKeyDescriptor));
	}

	/**
	 * The name must already be registered, since the typed descriptor is fetched with getTS.
	 */
	public void markAsSearchForeignKey(MiKey foreignKeyName) {
		foreignKeys.getTS(foreignKeyName).markAsSearchForeignKey();
	}

	/**
	 * Keeps the descriptor itself, so later role changes do not affect it, but re-adding the name
	 * does not update it either.
	 */
	public void markAsHierarchyParentReference(MiKey foreignKeyName) {
		hierarchyParentReferenceForeignKey = McOpt.opt(foreignKeys.getTS(foreignKeyName).get());
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getHierarchyParentReferenceForeignKey() {
		return hierarchyParentReferenceForeignKey;
	}

	@Override
	public MiForeignKeyDescriptor getBindingForeignKey(MiKey foreignKeyName) {
		McTypedForeignKeyDescriptor fk = foreignKeys.getTS(foreignKeyName);
		if (fk.isBindingForeignKey()) {
			return fk.get();
		}
		throw McError.create("Foreign key '" + foreignKeyName.asString() + "' cannot be used for binding; may be incomplete");
	}

	@Override
	public boolean isDynamicForeignKey(MiKey foreignKeyName) {
		McForeignKeyRepository.McTypedForeignKeyDescriptor typedDescriptor = foreignKeys.getTS(foreignKeyName);
		MiForeignKeyDescriptor fk = typedDescriptor.get();
		return fk.isDynamic();
	}

	@Override
	public MiForeignKeyDescriptor getSearchForeignKey(MiKey foreignKeyName) {
		McTypedForeignKeyDescriptor fk = foreignKeys.getTS(foreignKeyName);
		if (fk.isSearchForeignKey()) {
			return fk.get();
		}
		throw McError.create("Foreign key '" + foreignKeyName.asString() + "' cannot be used for searching");
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getNonPopupForeignKey(MiKey foreignKeyName) {
		MiOpt<McTypedForeignKeyDescriptor> fk = foreignKeys.getOptTS(foreignKeyName);
		if (fk.isDefined() && !fk.get().isPopupForeignKey()) {
			return McOpt.opt(fk.get().get());
		}
		return McOpt.none();
	}

	@Override
	public int numberOfKeys() {
		return foreignKeys.size();
	}

	@Override
	public boolean contains(MiKey foreignKeyName) {
		return foreignKeys.containsKeyTS(foreignKeyName);
	}

	@Override
	public MiSet<MiKey> getForeignKeyFieldNames() {
		MiSet<MiKey> result = McTypeSafe.createHashSet();
		for (McTypedForeignKeyDescriptor typed : foreignKeys.values()) {
			MiForeignKeyDescriptor fk = typed.get();
			result.addAll(fk.getHostFieldNames());
		}
		return result;
	}

	@Override
	public boolean isForeignKeyEnabled(MiKey foreignKeyName, MiOpt<MiRecordValue> record) {
		if (!foreignKeys.containsKeyTS(foreignKeyName)) {
			return false;
		}
		MiForeignKeyDescriptor fk = foreignKeys.getTS(foreignKeyName).get();
		return fk.isEnabled(record);
	}

	@Override
	public MiOpt<MiKey> getSwitchFieldName(MiKey foreignKeyName) {
		if (!foreignKeys.containsKeyTS(foreignKeyName)) {
			return McOpt.none();
		}
		MiForeignKeyDescriptor fk = foreignKeys.getTS(foreignKeyName).get();
		return fk.getSwitchFieldName();
	}

	@Override
	public String toString() {
		McToStringBuilder sb = McToStringBuilder.classBasedBuilder(getClass());
		sb.appendMap(foreignKeys, 1);
		return sb.build();
	}

	private static final class McTypedForeignKeyDescriptor {
		private final MiForeignKeyDescriptor fkDescriptor;
		/**
		 * Starts empty from an EnumSet; the constructor and markAsSearchForeignKey add roles.
		 */
		private final MiSet<MeType> types = McTypeSafe.convertSet(EnumSet.<MeType> noneOf(MeType.class));

		/**
		 * Example: a complete non-popup key gets {BINDING}, a popup gets {POPUP, SEARCH}, and an
		 * incomplete non-popup starts with no role until marked as search.
		 */
		private McTypedForeignKeyDescriptor(MiForeignKeyDescriptor fkDescriptor) {
			this.fkDescriptor = fkDescriptor;
			if (!fkDescriptor.isIncomplete() && !fkDescriptor.isPopup()) {
				types.add(MeType.BINDING);
			}
			if (fkDescriptor.isPopup()) {
				types.add(MeType.POPUP);
				types.add(MeType.SEARCH);
			}
		}

		private void markAsSearchForeignKey() {
			types.add(MeType.SEARCH);
		}

		private boolean isSearchForeignKey() {
			return types.containsTS(MeType.SEARCH);
		}

		private boolean isBindingForeignKey() {
			return types.containsTS(MeType.BINDING);
		}

		private boolean isPopupForeignKey() {
			return types.containsTS(MeType.POPUP);
		}

		private MiForeignKeyDescriptor get() {
			return fkDescriptor;
		}

		@Override
		public String toString() {
			McToStringBuilder sb = McToStringBuilder.anonymousBuilder();
			StringBuilder typeStringBuilder = new StringBuilder();
			for (MeType type : types) {
				if (typeStringBuilder.length() > 0) {
					typeStringBuilder.append('|');
				}
				typeStringBuilder.append(type.toString());
			}
			if (typeStringBuilder.length() == 0) {
				typeStringBuilder.append("<none>");
			}
			sb.append(typeStringBuilder.toString()).append(": ");
			MiForeignKeyDescriptor.MiFieldMap fm = fkDescriptor.getLinkFieldMap();
			boolean first = true;
			for (Map.Entry<MiKey, MiKey> entry : fm.entrySetTS()) {
				if (!first) {
					sb.append("; ");
				}
				sb.append(entry.getKey().asString()).append(" -> ").append(entry.getValue().asString());
				first = false;
			}
			return sb.build();
		}
	}

	@Override
	public MiSet<MiKey> getFieldsSwitchedBy(MiKey keyFieldName) {
		if (switchFieldEntries.containsKeyTS(keyFieldName)) {
			return switchFieldEntries.getTS(keyFieldName);
		}
		return NO_SWITCHED_FIELDS;
	}

}
