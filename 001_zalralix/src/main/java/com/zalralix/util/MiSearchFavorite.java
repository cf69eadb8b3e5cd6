package com.zalralix.util;

/**
 * A saved search: title, restriction and optional sorting.
 */
public interface MiSearchFavorite {

	MiText getTitle();

	MiKey getFilterOptionName();

	MiKey getRestriction();

	MiKey getSortColumn();

	/**
	 * The name of the sort order (e.g. "ASCENDING"), or undefined.
	 */
	MiKey getSortOrder();
}
