/*
 * Keeps a pane's search favorites in the pane state's metadata context and turns them into filter
 * options. Each favorite lives in a numbered slot under FILTER_SEARCH_FAVORITES, with child keys
 * for title, filter option name, restriction and, when sorting is defined, sort column and sort
 * order. Slots are read from INDEX_START upward until the first slot whose title is empty, so the
 * list must stay contiguous: new favorites go into the next free slot, and a full update clears
 * everything and rewrites from slot 1. Favorites are matched to filter names by appending
 * NAME_CHARACTER to their title.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.filter.McSearchFavorite;
import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.preferences.McMetadataPreferencePage;
import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.pane.state.local.filter.McFilterOption;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McSearchFavorites implements MiSearchFavorites {

	/**
	 * Slot numbers start here and become the key segment under FILTER_SEARCH_FAVORITES, so the
	 * first favorite is stored under "1", the second under "2", and so on.
	 */
	private static final int INDEX_START = 1;
	/**
	 * Suffix that turns a favorite title into its filter name, e.g. the title "Open" gives the
	 * name "Open#".
	 */
	private static final char NAME_CHARACTER = '#';
	private final McAbstractPaneStateFilter paneStateFilter;

	public McSearchFavorites(final McAbstractPaneStateFilter paneStateFilter) {
		this.paneStateFilter = paneStateFilter;
	}

	@Override
	public boolean areSearchFavoritesEnabled() {
		// Both the metadata preference and the search-favorites preference must be on; if either
		// is off, getSearchFavorites returns an empty list.
		if (McMetadataPreferencePage.getPreferenceProvider().isEnabled() && McSearchPreferencePage.enableSearchFavorites()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAddingSearchFavoriteEnabled() {
		// Adding is offered only when there is something to save, meaning a changed search row or
		// a non-default sorting, and only if every visible field's restriction is valid.
		if (paneStateFilter.isSearchRowDirty() || !paneStateFilter.isDefaultSorting()) {
			if (paneStateFilter.getPaneSearchHandler().areAllVisibleFieldsRestrictionsValid()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void storeSearchFavorite(final MiText title) {
		// When the current layout has no filter option, the favorite is bound to the default
		// filter instead.
		final MiFilterOption filterOption = paneStateFilter.getCurrentLayoutFilter().getElse(paneStateFilter.getDefaultFilter());
		final MiSearchFavorite searchFavorite = new McSearchFavorite(title, filterOption.getName(), filterOption.getTitle(),
			paneStateFilter.getPaneSearchHandler().getSearchExpression(), paneStateFilter.getSortColumnName(), paneStateFilter.getSortOrder());
		// Captured state is appended after the existing favorites, not merged with one of the same
		// title.
		saveNewSearchFavorite(searchFavorite);
	}

	@Override
	public void storeUpdatedSearchFavorites(final MiList<MiSearchFavorite> updatedSearchFavorites) {
		// Stored favorites are removed first so that slots beyond the new list's length cannot
		// keep old titles, which the slot scan would otherwise still find (e.g. 3 stored, 2
		// updated would leave slot 3).
		paneStateFilter.getMetadataContext()
			.removeMetadata(McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITES, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
		// The given list is renumbered from slot 1 in iteration order, so its order becomes the
		// stored order.
		int searchFavoriteIndex = INDEX_START;
		for (final MiSearchFavorite searchFavorite : updatedSearchFavorites) {
			storeSearchFavorite(searchFavoriteIndex, searchFavorite);
			searchFavoriteIndex++;
		}
	}

	@Override
	public MiRichIterable<MiSearchFavorite> getSearchFavorites() {
		final MiList<MiSearchFavorite> searchFavoriteValues = McTypeSafe.createArrayList();
		if (areSearchFavoritesEnabled()) {
			// The scan ends at the first slot with an empty title, so any favorite after a gap is
			// not returned.
			for (int searchFavoriteIndex = INDEX_START; isSearchFavoriteAt(searchFavoriteIndex); searchFavoriteIndex++) {
				searchFavoriteValues.add(getSearchFavoriteAt(searchFavoriteIndex));
			}
		}
		return McRichIterable.wrap(searchFavoriteValues);
	}

	@Override
	public MiOpt<MiSearchFavorite> getSearchFavorite(final MiKey name) {
		return getSearchFavorites()
			.filter(namePredicate(name))
			.toPtr();
	}

	@Override
	public boolean isEmpty() {
		// Counts stored slots directly, without checking areSearchFavoritesEnabled, so this can be
		// false while getSearchFavorites returns nothing.
		if (getSearchFavoritesCount() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean existsWithName(final MiKey name) {
		return getSearchFavorites().exists(namePredicate(name));
	}

	@Override
	public boolean existsWithNameAndSorting(final MiKey name) {
		// True only when a favorite matches the name and also has sorting defined; a name match
		// alone is not enough.
		return !getSearchFavorites().filter(nameWithSortingPredicate(name)).isEmpty();
	}

	@Override
	public MiRichIterable<MiFilterOption> toFilterOptions() {
		// Each favorite becomes a filter option named after its title plus NAME_CHARACTER,
		// carrying its restriction.
		return getSearchFavorites()
			.map(toFilterOptionsFunction());
	}

	@Override
	public MiKey getName(final MiText title) {
		// Uses the same derivation as the name predicates, so the result can be passed to
		// getSearchFavorite or existsWithName.
		return createSearchFavoriteFilterName(title);
	}

	private void saveNewSearchFavorite(final MiSearchFavorite newSearchFavorite) {
		// Because the count covers the contiguous filled slots, count + 1 is the first empty slot,
		// e.g. slots 1 and 2 filled gives slot 3.
		final int newSearchFavoriteIndex = getSearchFavoritesCount() + 1;
		storeSearchFavorite(newSearchFavoriteIndex, newSearchFavorite);
	}

	private int getSearchFavoritesCount() {
		int count = 0;
		// Each call re-reads the metadata slot by slot until the first slot without a title.
		for (int index = INDEX_START; isSearchFavoriteAt(index); index++) {
			count++;
		}
		return count;
	}

	private void storeSearchFavorite(final int searchFavoriteIndex, final MiSearchFavorite searchFavorite) {
		// Builds the slot's parent key, FILTER_SEARCH_FAVORITES/<index>, under which every field
		// of this favorite is stored.
		final MiMetadataKey searchFavoriteKey = McMetadataKey.create(McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITES, McKey.key(Integer
			.toString(searchFavoriteIndex)));
		final MiMetadataKey searchFavoriteTitleKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_TITLE
			.getName());
		final MiMetadataValue searchFavoriteTitleValue = McMetadataValue.create(searchFavorite.getTitle().asString());
		// The title must be non-empty for the slot to be found again; isSearchFavoriteAt treats an
		// empty title as the end of the list.
		paneStateFilter.getMetadataContext().pushMetadata(searchFavoriteTitleKey, searchFavoriteTitleValue, MeMetadataPushPolicy.BECOME_DEFAULT);
		final MiMetadataKey searchFavoriteFilterOptionNameKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_FILTER_OPTION_NAME
			.getName());
		final MiMetadataValue searchFavoriteFilterOptionNameValue = McMetadataValue.create(searchFavorite.getFilterOptionName().asString());
		paneStateFilter.getMetadataContext().pushMetadata(searchFavoriteFilterOptionNameKey, searchFavoriteFilterOptionNameValue,
			MeMetadataPushPolicy.BECOME_DEFAULT);
		storeRestriction(searchFavorite.getRestrictionString(), searchFavoriteKey);
		// Without sorting, no sort keys are written; reading the slot then gives empty values and
		// MeTableSortOrder.NONE.
		if (searchFavorite.isSortingDefined()) {
			storeSorting(searchFavorite.getSortColumn().asString(), searchFavorite.getSortOrder().name(), searchFavoriteKey);
		}
	}

	private void storeRestriction(final String searchFavoriteRestriction, final MiMetadataKey searchFavoriteKey) {
		final MiMetadataKey searchFavoriteRestrictionKey = McMetadataKey.create(searchFavoriteKey,
			McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_RESTRICTION.getName());
		final MiMetadataValue searchFavoriteRestrictionValue = McMetadataValue.create(searchFavoriteRestriction);
		paneStateFilter.getMetadataContext().pushMetadata(searchFavoriteRestrictionKey, searchFavoriteRestrictionValue, MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	private void storeSorting(final String sortColumn, final String sortOrder, final MiMetadataKey searchFavoriteKey) {
		final MiMetadataKey searchFavoriteSortColumnKey = McMetadataKey.create(searchFavoriteKey,
			McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_SORT_COLUMN.getName());
		final MiMetadataValue searchFavoriteSortColumnValue = McMetadataValue.create(sortColumn);
		paneStateFilter.getMetadataContext().pushMetadata(searchFavoriteSortColumnKey, searchFavoriteSortColumnValue, MeMetadataPushPolicy.BECOME_DEFAULT);
		final MiMetadataKey searchFavoriteSortOrderKey = McMetadataKey.create(searchFavoriteKey,
			McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_SORT_ORDER.getName());
		final MiMetadataValue searchFavoriteSortOrderValue = McMetadataValue.create(sortOrder);
		paneStateFilter.getMetadataContext().pushMetadata(searchFavoriteSortOrderKey, searchFavoriteSortOrderValue, MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	private boolean isSearchFavoriteAt(final int searchFavoriteIndex) {
		final MiMetadataKey searchFavoriteKey = McMetadataKey.create(McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITES, McKey.key(Integer
			.toString(searchFavoriteIndex)));
		final MiMetadataKey searchFavoriteTitleKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_TITLE
			.getName());
		// Pulled with an empty default, so a missing title key reads as an empty string and the
		// slot counts as absent.
		final MiMetadataValue searchFavoriteTitleValue = paneStateFilter.getMetadataContext().pullMetadata(
			searchFavoriteTitleKey,
			McMetadataDefaultValueProvider.empty());
		return !searchFavoriteTitleValue.stringValue().isEmpty();
	}

	private MiSearchFavorite getSearchFavoriteAt(final int searchFavoriteIndex) {
		final MiMetadataKey searchFavoriteKey = McMetadataKey.create(McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITES, McKey.key(Integer
			.toString(searchFavoriteIndex)));
		final MiMetadataKey searchFavoriteTitleKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_TITLE
			.getName());
		final MiMetadataValue searchFavoriteTitleValue = paneStateFilter.getMetadataContext().pullMetadata(
			searchFavoriteTitleKey,
			McMetadataDefaultValueProvider.empty());
		final MiText searchFavoriteTitle = McText.text(searchFavoriteTitleValue.stringValue());
		final MiMetadataKey searchFavoriteFilterOptionNameKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_FILTER_OPTION_NAME
			.getName());
		final MiMetadataValue searchFavoriteFilterOptionNameValue = paneStateFilter.getMetadataContext().pullMetadata(
			searchFavoriteFilterOptionNameKey,
			McMetadataDefaultValueProvider.empty());
		final MiKey searchFavoriteFilterOptionName = McKey.key(searchFavoriteFilterOptionNameValue.stringValue());
		// The filter option's title is taken from the current filter option list; if that option
		// no longer exists, the stored name itself is shown as the title.
		final MiText searchFavoriteFilterOptionTitle = paneStateFilter.getFilterOptionList().contains(searchFavoriteFilterOptionName) ? paneStateFilter
			.getFilterOptionList().get(searchFavoriteFilterOptionName).getTitle() : McText.text(searchFavoriteFilterOptionName.asString());
		final MiMetadataKey searchFavoriteRestrictionKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_RESTRICTION
			.getName());
		final MiMetadataValue searchFavoriteRestrictionValue = paneStateFilter.getMetadataContext().pullMetadata(
			searchFavoriteRestrictionKey,
			McMetadataDefaultValueProvider.empty());
		final String searchFavoriteRestriction = searchFavoriteRestrictionValue.stringValue();
		final MiMetadataKey searchFavoriteSortColumnKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_SORT_COLUMN
			.getName());
		final MiMetadataValue searchFavoriteSortColumnValue = paneStateFilter.getMetadataContext().pullMetadata(searchFavoriteSortColumnKey,
			McMetadataDefaultValueProvider.empty());
		final MiMetadataKey searchFavoriteSortOrderKey = McMetadataKey.create(searchFavoriteKey, McPaneStateMetadataKeys.FILTER_SEARCH_FAVORITE_SORT_ORDER
			.getName());
		final MiMetadataValue searchFavoriteSortOrderValue = paneStateFilter.getMetadataContext().pullMetadata(searchFavoriteSortOrderKey,
			McMetadataDefaultValueProvider.empty());
		// An empty stored sort order maps to NONE; otherwise it is parsed by enum constant name,
		// which matches the name() value written by storeSorting.
		return new McSearchFavorite(searchFavoriteTitle,
			searchFavoriteFilterOptionName,
			searchFavoriteFilterOptionTitle,
			searchFavoriteRestriction,
			searchFavoriteSortColumnValue.toKeyString(),
			searchFavoriteSortOrderValue.stringValue().isEmpty() ? MeTableSortOrder.NONE : MeTableSortOrder.valueOf(searchFavoriteSortOrderValue
				.stringValue()));
	}

	private MiPredicate<MiSearchFavorite> namePredicate(final MiKey name) {
		return new McSearchFavoriteNamePredicate(name);
	}

	private MiPredicate<MiSearchFavorite> nameWithSortingPredicate(final MiKey name) {
		return new McSearchFavoriteNameWithSortingPredicate(name);
	}

	private MiFunction<MiSearchFavorite, MiFilterOption> toFilterOptionsFunction() {
		return new McSearchFavoriteToFilterOptionFunction();
	}

	private class McSearchFavoriteNamePredicate extends McPredicate<MiSearchFavorite> {
		private final MiKey name;

		McSearchFavoriteNamePredicate(final MiKey name) {
			this.name = name;
		}

		@Override
		public boolean satisfiedBy(final MiSearchFavorite searchFavorite) {
			// Matches by the derived filter name, so the given name must carry the suffix, e.g.
			// "Open#" matches a favorite titled "Open".
			return filterNameCorrespondsToSearchFavoriteTitle(name, searchFavorite.getTitle());
		}
	}

	private class McSearchFavoriteNameWithSortingPredicate extends McPredicate<MiSearchFavorite> {
		private final MiKey name;

		McSearchFavoriteNameWithSortingPredicate(final MiKey name) {
			this.name = name;
		}

		@Override
		public boolean satisfiedBy(final MiSearchFavorite searchFavorite) {
			if (filterNameCorrespondsToSearchFavoriteTitle(name, searchFavorite.getTitle()) && searchFavorite.isSortingDefined()) {
				return true;
			}
			return false;
		}
	}

	private class McSearchFavoriteToFilterOptionFunction implements MiFunction<MiSearchFavorite, MiFilterOption> {

		@Override
		public MiFilterOption apply(final MiSearchFavorite searchFavorite) {
			final MiText title = searchFavorite.getTitle();
			final McStringDataValue titleValue = McStringDataValue.createUnlimited(title.asString());
			// The option's title is a constant string expression holding the favorite's title.
			final MiTitleExpression titleExpression = new McTitleExpression(McExpressionUtil.valueAsExpression(titleValue));
			final McFilterOption.McBuilder builder = McFilterOption.builder(createSearchFavoriteFilterName(title), titleExpression, paneStateFilter
				.getEvaluationContext());
			// Only the restriction is carried into the filter option; sort column and order are
			// not.
			builder.restriction(searchFavorite.getRestriction());
			return builder.build();
		}
	}

	private MiKey createSearchFavoriteFilterName(final MiText title) {
		return McKey.key(title.asString()).concat(NAME_CHARACTER);
	}

	private boolean filterNameCorrespondsToSearchFavoriteTitle(final MiKey filterName, final MiText searchFavoriteTitle) {
		return filterName.equalsTS(createSearchFavoriteFilterName(searchFavoriteTitle));
	}

}
