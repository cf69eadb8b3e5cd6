/*
 * Collects filter options from three sources (layout definitions, search favorites and links) and
 * presents them as one list for selection. Each add or clear marks the combined list stale, and it
 * is rebuilt lazily on the next read in the order layout, favorites, links. Besides the list it
 * tracks a default option, set by whichever default-selected option was added last, and a
 * requested option, which is the last one added from a link. Name lookups through getOpt and get
 * use the combined list, while the contains and is checks read the three source lists directly.
 */
package com.zalralix.client.pane.state.local.filter;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public class McFilterOptionList implements MiZalralixPaneState4Gui.MiSelectionOptionList {

	private final MiList<MiFilterOption> layoutDefinedFilterOptions;
	private final MiList<MiFilterOption> linkFilterOptions;
	private final MiList<MiFilterOption> searchFavoriteFilterOptions;
	private final MiList<MiFilterOption> filterOptions;
	/**
	 * True after any change to a source list; every reader of filterOptions goes through
	 * updateAndGetFilterOptions, so none of them sees a stale list.
	 */
	private boolean filterOptionsNeedsUpdate;
	private MiOpt<MiFilterOption> defaultFilterOption = McOpt.none();
	private MiOpt<MiFilterOption> requestedFilterOption = McOpt.none();
	private MiText title = McText.undefined();

	public McFilterOptionList() {
		this.filterOptionsNeedsUpdate = false;
		this.filterOptions = McTypeSafe.createArrayList();
		this.layoutDefinedFilterOptions = McTypeSafe.createArrayList();
		this.searchFavoriteFilterOptions = McTypeSafe.createArrayList();
		this.linkFilterOptions = McTypeSafe.createArrayList();
	}

	private MiList<MiFilterOption> updateAndGetFilterOptions() {
		updateFilterOptionsIfNecessary();
		return this.filterOptions;
	}

	private void updateFilterOptionsIfNecessary() {
		if(this.filterOptionsNeedsUpdate) {
			updateFilterOptions();
			this.filterOptionsNeedsUpdate = false;
		}
	}

	/**
	 * Clearing first keeps the rebuild from duplicating entries that were already merged.
	 */
	private void updateFilterOptions() {
		this.filterOptions.clear();
		this.filterOptions.addAll(this.layoutDefinedFilterOptions);
		this.filterOptions.addAll(this.searchFavoriteFilterOptions);
		this.filterOptions.addAll(this.linkFilterOptions);
	}

	public void addLayoutDefined(MiFilterOption filterOption) {
		// Rejects an undefined name but accepts duplicate names; getOpt then returns the first
		// match in merged order.
		checkName(filterOption.getName());
		this.layoutDefinedFilterOptions.add(filterOption);
		if(filterOption.isDefaultSelected()) {
			this.defaultFilterOption = McOpt.opt(filterOption);
		}
		this.filterOptionsNeedsUpdate = true;
	}

	public void addSearchFavorite(MiFilterOption filterOption) {
		checkName(filterOption.getName());
		this.searchFavoriteFilterOptions.add(filterOption);
		if(filterOption.isDefaultSelected()) {
			this.defaultFilterOption = McOpt.opt(filterOption);
		}
		this.filterOptionsNeedsUpdate = true;
	}

	public void addLinkDefined(MiFilterOption filterOption) {
		checkName(filterOption.getName());
		// Every link option becomes the requested one, so when several are added the last one
		// wins.
		this.requestedFilterOption = McOpt.opt(filterOption);
		this.linkFilterOptions.add(filterOption);
		if(filterOption.isDefaultSelected()) {
			this.defaultFilterOption = McOpt.opt(filterOption);
		}
		this.filterOptionsNeedsUpdate = true;
	}

	public void clearLayoutDefined() {
		// Drops the default only if it came from this source; a default from favorites or links
		// survives.
		if(this.defaultFilterOption.isDefined() && this.layoutDefinedFilterOptions.containsTS(this.defaultFilterOption.get())) {
			this.defaultFilterOption = McOpt.none();
		}
		this.layoutDefinedFilterOptions.clear();
		this.filterOptionsNeedsUpdate = true;
	}

	public void clearSearchFavorites() {
		if(this.defaultFilterOption.isDefined() && this.searchFavoriteFilterOptions.containsTS(this.defaultFilterOption.get())) {
			this.defaultFilterOption = McOpt.none();
		}
		this.searchFavoriteFilterOptions.clear();
		this.filterOptionsNeedsUpdate = true;
	}

	private void checkName(MiKey name) {
		if(name.isUndefined()) {
			throw McError.create("An filter option with an undefined name. A name is required for correct application of filter options.");
		}
	}

	public MiOpt<MiFilterOption> getOpt(MiKey name) {
		final MiList<MiFilterOption> options = updateAndGetFilterOptions();
		// Linear scan in merged order: when two options share a name, a layout option shadows a
		// favorite, which in turn shadows a link option.
		for(final MiFilterOption option : options) {
			if(name.equalsTS(option.getName())) {
				return McOpt.opt(option);
			}
		}
		return McOpt.none();
	}

	public MiFilterOption get(MiKey name) {
		final MiOpt<MiFilterOption> optionPtr = getOpt(name);
		if(optionPtr.isNone()) {
			// Absence is an error here; callers that can cope with a missing option use getOpt.
			throw McError.create("Filter option with name '" + name + "' was not found in filter option list.");
		}
		return optionPtr.get();
	}

	@Override
	public MiList<? extends MiZalralixPaneState4Gui.MiSelectionOption> getFilterOptions() {
		final MiList<MiFilterOption> options = updateAndGetFilterOptions();
		return McTypeSafe.unmodifiableList(options);
	}

	public void setTitle(MiText title) {
		this.title = title;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	public MiOpt<MiFilterOption> getRequestedFilterOption() {
		return this.requestedFilterOption;
	}

	/**
	 * An explicitly default-selected option takes precedence; otherwise the first merged option is
	 * used. For example, with only favorites F1 and F2 and no default flag the result is F1, and
	 * with no options at all the result is none.
	 */
	public MiOpt<MiFilterOption> getDefaultFilterOption() {
		if(this.defaultFilterOption.isDefined()) {
			return this.defaultFilterOption;
		}
		final MiList<MiFilterOption> options = updateAndGetFilterOptions();
		if(options.isEmpty()) {
			return McOpt.none();
		}
		return McOpt.opt(options.get(0));
	}

	public boolean containsLayoutDefined(MiKey optionName) {
		return contains(optionName, this.layoutDefinedFilterOptions);
	}

	public boolean contains(MiFilterOption filterOption) {
		if(this.layoutDefinedFilterOptions.containsTS(filterOption) || this.linkFilterOptions.containsTS(filterOption)
				|| this.searchFavoriteFilterOptions.containsTS(filterOption)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the source lists instead of the merged list, so no rebuild is triggered.
	 */
	public boolean contains(MiKey optionName) {
		if(contains(optionName, this.layoutDefinedFilterOptions) || contains(optionName, this.linkFilterOptions)
				|| contains(optionName, this.searchFavoriteFilterOptions)) {
			return true;
		}
		return false;
	}

	private boolean contains(MiKey optionName, MiList<MiFilterOption> options) {
		for(final MiFilterOption option : options) {
			if(option.getName().equalsTS(optionName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isLayoutDefined(MiFilterOption filter) {
		return this.layoutDefinedFilterOptions.containsTS(filter);
	}

	public boolean isSearchFavorite(MiFilterOption filter) {
		return this.searchFavoriteFilterOptions.containsTS(filter);
	}

}
