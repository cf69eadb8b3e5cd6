/*
 * Contract for a pane's search favorites. It covers whether they are enabled, storing a new
 * favorite by title or replacing them with an updated list, looking them up by key, and turning
 * them into filter options.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiList;

public interface MiSearchFavorites {

	boolean areSearchFavoritesEnabled();

	boolean isAddingSearchFavoriteEnabled();

	void storeSearchFavorite(MiText title);

	void storeUpdatedSearchFavorites(MiList<MiSearchFavorite> updatedFavorites);

	MiRichIterable<MiSearchFavorite> getSearchFavorites();

	MiOpt<MiSearchFavorite> getSearchFavorite(MiKey name);

	/**
	 * Maps a display title to the key form used by the lookup and existence checks.
	 */
	MiKey getName(MiText title);

	boolean isEmpty();

	boolean existsWithName(MiKey searchFavoriteName);

	boolean existsWithNameAndSorting(MiKey name);

	MiRichIterable<MiFilterOption> toFilterOptions();

}
