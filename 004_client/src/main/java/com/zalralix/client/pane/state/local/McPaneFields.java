/*
 * Keeps the fields of one pane, indexed by identifier and by model name, along with per-layout
 * ordering lists and a set of model names marked hidden. Fields enter through addField and leave
 * through removeField or clear. Lookups by name, by a single model name or by projection scan the
 * identifier index and filter it with predicates. Each layout type gets two ordering lists at
 * construction, one under its own key and one under its "#default" key, and the ordering methods
 * throw on any key not created there. Comparators built over those lists sort fields by list
 * position.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public final class McPaneFields implements MiPaneFields {

	/**
	 * Sorts fields by their position in the ordering list and puts fields missing from the list
	 * after all listed ones. It relies on indexOfTS giving -1 for an absent field. With list [a,
	 * b]: compare(b, a) sees 1 and 0 and returns 1, and compare(c, a) sees -1 for c and returns 1.
	 */
	private final static class McFieldComparator implements Comparator<MiPaneFieldState> {
		private final MiList<MiPaneFieldState> partialOrdering;
		private static final int NOT_IN_PARTIAL_ORDERING = -1;

		private McFieldComparator(final MiList<MiPaneFieldState> partialOrdering) {
			this.partialOrdering = partialOrdering;
		}

		@Override
		public int compare(final MiPaneFieldState field1, final MiPaneFieldState field2) {
			final int indexOfField1 = partialOrdering.indexOfTS(field1);
			final int indexOfField2 = partialOrdering.indexOfTS(field2);
			// Equal indices also cover two fields that are both absent, so unlisted fields compare
			// equal and keep whatever order a stable sort gives them.
			if(indexOfField1 == indexOfField2) {
				return 0;
			}
			if(indexOfField1 == NOT_IN_PARTIAL_ORDERING) {
				return 1;
			}
			if(indexOfField2 == NOT_IN_PARTIAL_ORDERING) {
				return -1;
			}
			if(indexOfField1 < indexOfField2) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Sorts by title ignoring case and breaks ties by comparing the titles with the model name
	 * appended.
	 */
	enum McPaneFieldTitleComparator implements Comparator<MiPaneFieldState> {
		INSTANCE;

		@Override
		public int compare(final MiPaneFieldState o1, final MiPaneFieldState o2) {
			final int titleComparison = o1.getTitle().compareToIgnoreCase(o2.getTitle());
			if(titleComparison != 0) {
				return titleComparison;
			}
			// Title compare equal, refer to qualifier
			return qualifyTitle(o1).compareToIgnoreCase(qualifyTitle(o2));
		}

		private MiText qualifyTitle(final MiPaneFieldState field) {
			// A field without a defined model name is qualified as "undefined". For example, title
			// "Name" with model name "cust" becomes "Name (cust)".
			final String qualifier = new StringBuilder(" (").append(field.getModelName().isDefined() ? field.getModelName().asString() : "undefined").append(")")
					.toString();
			return field.getTitle().concat(qualifier);
		}
	}

	public static MiPaneFields create() {
		return new McPaneFields();
	}

	/**
	 * Lists one key per layout type, in the order the enum's values() returns them.
	 */
	private final MiList<MiKey> projectionNames = McTypeSafe.<MiKey> createArrayList();
	/**
	 * Maps a layout key, or its "#default" variant, to the explicit field order for that layout.
	 */
	private final MiMap<MiKey, MiList<MiPaneFieldState>> fieldSortOrder = McTypeSafe.<MiKey, MiList<MiPaneFieldState>> createHashMap();
	/**
	 * Groups fields by model name; several fields may share one model name.
	 */
	private final MiMap<MiKey, MiSet<MiPaneFieldState>> modelNameToFields = McTypeSafe.<MiKey, MiSet<MiPaneFieldState>> createLinkedHashMap();
	/**
	 * Backed by a ConcurrentHashMap, so getGrossFields iterates in no defined order, and every
	 * "first match" lookup below depends on that order.
	 */
	private final MiMap<MiIdentifier, MiPaneFieldState> idToField = McTypeSafe.<MiIdentifier, MiPaneFieldState> convertMap(new ConcurrentHashMap<MiIdentifier, MiPaneFieldState>());
	/**
	 * Model names only ever get added here; neither removeField nor clear removes them.
	 */
	private final MiSet<MiKey> hiddenFields = McTypeSafe.<MiKey> createHashSet();

	/**
	 * Registers every layout type and both of its ordering lists. createSortOrder throws if two
	 * keys collide, so two layout types with the same key would make construction fail.
	 */
	private McPaneFields() {
		for(final MiWorkspace.MeLayoutType projectionType : MiWorkspace.MeLayoutType.values()) {
			final MiKey projectionName = projectionType.getKey();
			getProjectionNames().add(projectionName);
			createSortOrder(projectionName);
			createSortOrder(getDefaultLayoutName(projectionName));
		}
	}

	private void createSortOrder(final MiKey sortName) {
		if(fieldSortOrder.containsKeyTS(sortName)) {
			throw McError.create("Sort order key: " + sortName.asString() + " already used");
		}
		fieldSortOrder.put(sortName, McTypeSafe.<MiPaneFieldState> createArrayList());
	}

	/**
	 * For example, a layout key "table" gives "table#default".
	 */
	static MiKey getDefaultLayoutName(final MiKey layoutName) {
		return layoutName.concat("#default");
	}

	@Override
	public MiOpt<MiPaneFieldState> getField(final MiIdentifier fieldId) {
		return idToField.getOptTS(fieldId);
	}

	@Override
	public MiOpt<MiPaneFieldState> getField(final MiKey fieldStateName) {
		// Returns the first matching field in iteration order; if several fields share the name,
		// which one is returned is not fixed.
		for(final MiPaneFieldState field : getGrossFields().filter(McPaneFieldPredicates.hasName(fieldStateName))) {
			return McOpt.opt(field);
		}
		return McOpt.none();
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getFieldsByModelName(final MiKey fieldModelName) {
		final Iterable<MiPaneFieldState> iterable = iterable(fieldModelName);
		return McRichIterable.wrap(iterable);
	}

	private Iterable<MiPaneFieldState> iterable(final MiKey fieldModelName) {
		final MiOpt<MiSet<MiPaneFieldState>> fieldSetOpt = modelNameToFields.getOptTS(fieldModelName);
		// An unknown model name yields an empty set, so callers iterate nothing instead of
		// handling an absent value.
		return fieldSetOpt.getElse(McTypeSafe.<MiPaneFieldState> emptySet());
	}

	@Override
	public MiOpt<MiPaneFieldState> getFieldByModelName(final MiKey modelName) {
		for(final MiPaneFieldState field : getGrossFields().filter(McPaneFieldPredicates.hasModelName(modelName))) {
			return McOpt.opt(field);
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiPaneFieldState> getVisibleFieldByModelName(final MiKey modelName, final MiKey projectionName) {
		for(final MiPaneFieldState field : getVisibleFields(projectionName).filter(McPaneFieldPredicates.hasModelName(modelName))) {
			return McOpt.opt(field);
		}
		return McOpt.none();
	}

	/**
	 * Resolves a title in three steps. First it uses the string value of the target's table column
	 * header parameter, then the title of any field that names the target as its title provider,
	 * and last the target's own title. It returns an undefined text when no field has the model
	 * name.
	 */
	@Override
	public MiText getFieldTitle(final MiKey modelName) {
		final MiOpt<MiPaneFieldState> targetFieldOpt = getFieldByModelName(modelName);
		if(targetFieldOpt.isDefined()) {
			final MiPaneFieldState targetField = targetFieldOpt.get();

			final MiText titleFromTableColumn = getTitleFromField(targetField.getParameterFieldState4Pane(MeSecondaryFieldType.TABLE_COLUMN_HEADER));
			if(titleFromTableColumn.isDefined()) {
				return titleFromTableColumn;
			}

			for(final MiPaneFieldState candidateField : getGrossFields()) {
				if(isTitleProviderField(candidateField, targetField)) {
					return candidateField.getTitle();
				}
			}
			return targetField.getTitle();
		}
		return McText.undefined();
	}

	private boolean isTitleProviderField(final MiPaneFieldState candidateField, final MiPaneFieldState targetField) {
		final MiOpt<MiFieldState4Pane> titleProviderField = candidateField.getParameterFieldState4Pane(MeSecondaryFieldType.TITLE_PROVIDER_FIELD);
		if(titleProviderField.isDefined() && titleProviderField.get().equals(targetField.getFieldState())) {
			return true;
		}
		return false;
	}

	private MiText getTitleFromField(final MiOpt<MiFieldState4Pane> titleFieldOpt) {
		if(titleFieldOpt.isDefined()) {
			final MiFieldState4Pane titleField = titleFieldOpt.get();
			// Only the old value at index 0 is read, and only a string data value is used; any
			// other value type leads to an undefined title.
			final McDataValue titleFieldValue = titleField.getOldValueAsDataValue(0);
			if(titleFieldValue instanceof McStringDataValue) {
				return McText.text(((McStringDataValue) titleFieldValue).stringValue());
			}
		}
		return McText.undefined();
	}

	@Override
	public boolean exists(final MiKey fieldModelName) {
		// True only while at least one field with this model name remains, because removeField
		// drops sets that become empty.
		return modelNameToFields.getOptTS(fieldModelName).isDefined();
	}

	@Override
	public boolean exists(final MiKey fieldModelName, final MiPredicate<MiPaneFieldState> predicate) {
		return getFieldsByModelName(fieldModelName).exists(predicate);
	}

	@Override
	public boolean forall(final MiKey fieldModelName, final MiPredicate<MiPaneFieldState> predicate) {
		return getFieldsByModelName(fieldModelName).forall(predicate);
	}

	@Override
	public void addField(final MiPaneFieldState field) {
		// Creates the model-name set on first use so that later additions share it.
		if(!modelNameToFields.containsKeyTS(field.getModelName())) {
			modelNameToFields.put(field.getModelName(), McTypeSafe.<MiPaneFieldState> createHashSet());
		}
		modelNameToFields.getTS(field.getModelName()).add(field);
		idToField.put(field.getId(), field);
		// A hidden field marks its whole model name as secret, and that mark outlives the field.
		if(field.getFieldState().isHidden()) {
			markAsHidden(field.getModelName());
		}
	}

	@Override
	public void removeField(final MiPaneFieldState field) {
		final MiOpt<MiSet<MiPaneFieldState>> fields = modelNameToFields.getOptTS(field.getModelName());
		if(fields.isDefined()) {
			fields.get().removeTS(field);
			// Dropping the empty set keeps exists(fieldModelName) in step with the remaining
			// fields.
			if(fields.get().isEmpty()) {
				modelNameToFields.removeTS(field.getModelName());
			}
		}
		idToField.removeTS(field.getId());
	}

	@Override
	public void markAsHidden(final MiKey fieldModelName) {
		hiddenFields.add(fieldModelName);
	}

	@Override
	public boolean isSecret(final MiKey fieldModelName) {
		return hiddenFields.containsTS(fieldModelName);
	}

	@Override
	public void clear() {
		// Fields are disposed before the indexes are emptied, while they can still be reached
		// through getGrossFields.
		for(final MiPaneFieldState field : getGrossFields()) {
			field.dispose();
		}
		modelNameToFields.clear();
		idToField.clear();
		// Ordering lists are emptied but their keys stay, so the ordering methods keep working
		// after clear. Projection names and hidden model names are left untouched.
		for(final MiList<MiPaneFieldState> sorter : fieldSortOrder.values()) {
			sorter.clear();
		}
	}

	@Override
	public void clearProjection(final MiKey layoutName) {
		// Only asks each field to leave the layout; the ordering list for that layout is not
		// changed.
		for(final MiPaneFieldState field : getGrossFields()) {
			field.removeFromLayout(layoutName);
		}
	}

	@Override
	public boolean removeFieldFromLayoutOrder(final MiKey sortName, final MiPaneFieldState paneFieldState) {
		// Throws for a key that was not created in the constructor.
		checkSortOrderKey(sortName);
		return fieldSortOrder.getTS(sortName).removeTS(paneFieldState);
	}

	@Override
	public void appendFieldToLayoutOrder(final MiKey sortName, final MiPaneFieldState paneFieldState) {
		checkSortOrderKey(sortName);
		// Appending does not check for duplicates, so a field added twice is ranked by its first
		// position.
		fieldSortOrder.getTS(sortName).add(paneFieldState);
	}

	@Override
	public void insertFieldInLayoutOrder(final MiKey sortName, final MiPaneFieldState paneFieldState, final int index) {
		checkSortOrderKey(sortName);
		fieldSortOrder.getTS(sortName).add(index, paneFieldState);
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getGrossFields() {
		return McRichIterable.wrap(idToField.values());
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getDefaultFields(final MiKey projectionName) {
		final MiKey defaultLayoutName = getDefaultLayoutName(projectionName);
		// Default membership is tested against the "#default" layout key, not the projection key
		// itself.
		return getGrossFields().filter(McPaneFieldPredicates.isInProjection(defaultLayoutName));
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getVisibleFields(final MiKey projectionName) {
		return getGrossFields().filter(McPaneFieldPredicates.isInProjection(projectionName));
	}

	@Override
	public Comparator<MiPaneFieldState> getDefaultLayoutOrder(final MiKey layoutOrderName) {
		final MiKey defaultLayoutName = getDefaultLayoutName(layoutOrderName);
		// Fails fast for a layout order name with no "#default" list.
		checkSortOrderKey(defaultLayoutName);
		final MiList<MiPaneFieldState> partialOrdering = fieldSortOrder.getTS(defaultLayoutName);
		return new McFieldComparator(partialOrdering);
	}

	@Override
	public Comparator<MiPaneFieldState> getVisibleLayoutOrder(final MiKey layoutOrderName) {
		checkSortOrderKey(layoutOrderName);
		final MiList<MiPaneFieldState> partialOrdering = fieldSortOrder.getTS(layoutOrderName);
		return new McFieldComparator(partialOrdering);
	}

	private void checkSortOrderKey(final MiKey sortName) {
		if(!fieldSortOrder.containsKeyTS(sortName)) {
			throw McError.create("Sort order key: " + sortName.asString() + " not created");
		}
	}

	/**
	 * Unlike the layout orders, this title order does not depend on any instance state.
	 */
	public static Comparator<MiPaneFieldState> alphabetically() {
		return McPaneFieldTitleComparator.INSTANCE;
	}

	@Override
	public MiList<MiKey> getProjectionNames() {
		return projectionNames;
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getDirtyFields(final MiKey projectionName, final MiOpt<Integer> row) {
		// The row is passed to the predicate, which decides which fields count as dirty and
		// editable.
		return getVisibleFields(projectionName).filter(McPaneFieldPredicates.isDirtyAndEditable(row));
	}

}
