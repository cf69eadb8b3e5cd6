/*
 * A non-instantiable holder of the metadata keys for filter options, filter search favorites and
 * their parts, column visibility and positions, the page row limit and sorting.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.preferences.McMetadataPreferencePage;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McPaneStateMetadataKeys {

	private McPaneStateMetadataKeys() {}

	public static final MiMetadataKey FILTER_OPTION = McMetadataKey.create(McKey.key("filterOption"));
	/**
	 * Built from the name defined by the metadata preference page, so both refer to the same key.
	 */
	public static final MiMetadataKey FILTER_SEARCH_FAVORITES = McMetadataKey.create(McMetadataPreferencePage.FILTER_SEARCH_FAVORITES_METADATA_NAME);
	/**
	 * The favorite part keys use short names such as title and restriction; changing any key
	 * string changes which metadata entry it looks up.
	 */
	public static final MiMetadataKey FILTER_SEARCH_FAVORITE_TITLE = McMetadataKey.create(McKey.key("title"));
	public static final MiMetadataKey FILTER_SEARCH_FAVORITE_FILTER_OPTION_NAME = McMetadataKey.create(McKey.key("filterOptionName"));
	public static final MiMetadataKey FILTER_SEARCH_FAVORITE_RESTRICTION = McMetadataKey.create(McKey.key("restriction"));
	public static final MiMetadataKey FILTER_SEARCH_FAVORITE_SORT_COLUMN = McMetadataKey.create(McKey.key("sortColumn"));
	public static final MiMetadataKey FILTER_SEARCH_FAVORITE_SORT_ORDER = McMetadataKey.create(McKey.key("sortOrder"));
	public static final MiMetadataKey COLUMN_VISIBILITY_NAMESPACE = McMetadataKey.create(McKey.key("columnVisibility"));
	public static final MiMetadataKey COLUMN_POSITIONS_NAMESPACE = McMetadataKey.create(McKey.key("columnPositions"));
	public static final MiMetadataKey PAGE_ROW_LIMIT = McMetadataKey.create(McKey.key("pageRowLimit"));
	/**
	 * These use names distinct from the favorite keys sortColumn and sortOrder, so the two sets do
	 * not collide.
	 */
	public static final MiMetadataKey SORTED_COLUMN = McMetadataKey.create(McKey.key("sortedColumn"));
	public static final MiMetadataKey SORTING_ORDER = McMetadataKey.create(McKey.key("sortingOrder"));

}
