/*
 * Extends the table widget model with the controls above a filtered table. These are the filter
 * buttons and the drop-down of further filters, the selected filter, page size and paging state, a
 * search trigger, and search favourites. The four change ids below name the parts of the pane that
 * changed.
 */
package com.zalralix.widgets.models.filterpane;

import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.table.MiTableWidgetModel;

/** A table with predefined filters, paging and search favourites above it. */
public interface MiFilterPaneWidgetModel extends MiTableWidgetModel {

	McSimpleChangeId CURRENT_FILTER_OPTION_CHANGED = new McSimpleChangeId("current filter option changed");
	McSimpleChangeId SEARCH_FAVORITES_CHANGED = new McSimpleChangeId("search favorites changed");
	McSimpleChangeId FILTER_MODE_CHANGED_TO_COMPACT = new McSimpleChangeId("filter mode changed to compact");
	McSimpleChangeId FILTER_MODE_CHANGED_TO_FULL_HEIGHT = new McSimpleChangeId("filter mode changed to full height");

	MiText getFiltersTitle();

	/** The filters offered as buttons. */
	MiList<MiFilterWidgetModel> getFilters();

	/** The filters offered in the drop-down of others. */
	MiList<MiFilterWidgetModel> getTodos();

	MiFilterWidgetModel getSelectedItem();

	/**
	 * The flag says whether the choice was made with the arrow keys.
	 */
	void setSelectedItem(MiFilterWidgetModel selectedItem, boolean isArrowKeysSelection);

	/** @param limitIndex the position in the number-per-page chooser */
	void setPageSize(int limitIndex, boolean isArrowKeysSelection);

	boolean isCompacted();

	boolean hasNextPage();

	boolean hasPreviousPage();

	boolean createSearchButton();

	boolean isRestrictionChanged();

	void invokeSearch();

	boolean areSearchFavoritesEnabled();

	boolean isAddingSearchFavoriteEnabled();

	void addSearchFavorite();

	boolean isSearchFavorite(MiKey name);

	void manageSearchFavorites();

	/**
	 * Rich iterable of the stored favourites; isSearchFavorite checks a single name against them.
	 */
	MiRichIterable<MiSearchFavorite> getSearchFavorites();
}
