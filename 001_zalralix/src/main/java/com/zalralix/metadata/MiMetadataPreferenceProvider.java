package com.zalralix.metadata;

import com.zalralix.util.MiKey;

/**
 * The user's choice whether metadata is kept, and the requests to clear it.
 */
public interface MiMetadataPreferenceProvider {

	/**
	 * While false, pulls give the defaults and pushes and removals are ignored.
	 */
	boolean isEnabled();

	void addListener(MiPreferenceChangeListener preferenceChangeListener);

	/**
	 * Asks the listeners to remove all values; a provider without listeners does nothing.
	 */
	default void clearAll() {
	}

	/**
	 * Asks the listeners to remove the search favourites.
	 */
	default void clearSearchFavorites() {
	}

	/**
	 * True when a listener holds search favourites.
	 */
	default boolean contains() {
		return false;
	}

	interface MiPreferenceChangeListener {

		/**
		 * Removes every value under the name, in any context.
		 */
		void clear(MiKey name);

		void clearAll();

		boolean contains(MiKey name);
	}
}
