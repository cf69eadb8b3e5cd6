/*
 * Keeps the filter-specific state of a table pane: which filter options exist, which one is
 * current, how paging, sorting and search favorites follow from that choice, and where keyboard
 * focus goes among the pane's internal controls. Filter options come from three sources (layout,
 * search favorites, links) and all go into one McFilterOptionList, each paired with a radio-button
 * control. The current filter is resolved lazily in getOrInitFilter, from the current, pending,
 * metadata-stored or default option, and is then handed to the pane search handler. Sorting
 * follows the chosen filter or favorite. GUI notifications go through a filter callback manager
 * built around the inherited GUI callback.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiRestrictionProvider;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.filter.McFilterOption;
import com.zalralix.client.pane.state.local.filter.McFilterOptionList;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MeMdmlViewType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataDefaultValueProvider;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;

import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McAbstractPaneStateFilter extends McPaneStateCommonTable implements MiZalralixPaneState4Gui.MiFilter,
	MiPaneStateZalralix.MiFilterBuilder, MiPaneStateZalralix.MiFilterOptionBuilder{

	/**
	 * Rewrites variable references that start with "target." into references without that prefix,
	 * so a link restriction written against the target pane can be evaluated against this pane's
	 * own fields; for "target.Food.Item" the lookup returns a substitution to "Food.Item".
	 */
	private enum McTargetVariableResolver implements MiVariableResolver {
		INSTANCE;

		private static final MiKey TARGET_REFERENCE_NAME = McKey.key("target");
		private static final MiKey TARGET_COMPONENT = TARGET_REFERENCE_NAME.concat(".");

		@Override
		public MiLookupResult resolveVariable(final MiKey variableIdentifier) {
			// Any identifier without the prefix gets an empty lookup result, so this resolver
			// leaves it to the rest of the evaluation context.
			if (variableIdentifier.asCanonical().startsWith(TARGET_COMPONENT.asCanonical())) {
				// Seven is the length of the "target." prefix, so only the remainder of the
				// canonical name is kept.
				final MiKey substitution = McKey.key(variableIdentifier.asCanonical().substring(7));
				return McLookupResult.variableSubstitution(substitution);
			} else {
				return McLookupResult.empty();
			}
		}
	}

	/**
	 * Holds every filter option shown in the pane, whether it came from the layout, a search
	 * favorite or a link; the add methods below keep it in step with one radio-button control per
	 * option.
	 */
	private final McFilterOptionList filterOptionList = new McFilterOptionList();
	private final MiSearchFavorites searchFavorites = new McSearchFavorites(this);
	private final McPaneStateGuiFilterCallbackManager paneGuiFilterCallbackManager;
	private static final Logger logger = LoggerFactory.getLogger(McAbstractPaneStateFilter.class);
	/**
	 * Set only by configureForeignKeySearch; it stays zero until that is called.
	 */
	private int maxRows;
	/**
	 * When none, getMaxSuggestions falls back to the configured compact-filter maximum.
	 */
	private MiOpt<Integer> maxSuggestions = McOpt.none();

	/**
	 * The callback manager wraps the GUI callback the superclass set up, so super must run first;
	 * the fixed internal controls (paging buttons, labels, dropdowns) are registered right away so
	 * focus handling can find them before any filter option exists.
	 */
	McAbstractPaneStateFilter(final MiKey name, final MiZalralixPaneModel4State paneModel, final MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
		paneGuiFilterCallbackManager = new McPaneStateGuiFilterCallbackManager(super.getGuiCallback(), this);
		addInternalPaneControlStates();
	}

	@Override
	public void addLayoutDefinedFilterOption(final MiFilterOption filterOption) {
		addInternalRadioButtonControl(filterOption);
		filterOptionList.addLayoutDefined(filterOption);
	}

	@Override
	public void addSearchFavoriteFilterOption(final MiFilterOption filterOption) {
		addInternalRadioButtonControl(filterOption);
		filterOptionList.addSearchFavorite(filterOption);
	}

	@Override
	public void addLinkDefinedFilterOption(final MiFilterOption filterOption) {
		addInternalRadioButtonControl(filterOption);
		filterOptionList.addLinkDefined(filterOption);
	}

	@Override
	public void clearLayoutDefinedFilterOptions() {
		filterOptionList.clearLayoutDefined();
	}

	@Override
	public void clearSearchFavoriteFilterOptions() {
		filterOptionList.clearSearchFavorites();
	}

	private void addInternalRadioButtonControl(final MiFilterOption filterOption) {
		addInternalPaneControl(
			MeInternalWidgetFocusType.RADIO_BUTTON,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.RADIO_BUTTON, MeFocusablePanePartType.INTERNAL_FOCUS, filterOption.getName()));
	}

	@Override
	public void setFilterOptionListTitle(final MiText title) {
		filterOptionList.setTitle(title);
	}

	@Override
	public MiPaneStateZalralix.MiFilterOptionBuilder getFilterOptionBuilder() {
		return this;
	}

	@Override
	public void setFocusedFilterInOthersList(final MiKey filterInOthersList) {
		preparePaneControlManager();
		getPaneControlManager().setPreviousInOthersList(filterInOthersList);
	}

	int getMaxRows() {
		return maxRows;
	}

	/**
	 * An explicit value from configureForeignKeySearch wins; otherwise the global configurator
	 * decides, and its answer depends on whether the filter runs in on-demand mode.
	 */
	int getMaxSuggestions(final boolean onDemandMode) {
		if (maxSuggestions.isDefined()) {
			return maxSuggestions.get();
		} else {
			return McMdmlConfigurator.getInstance().getMaximumSuggestionsForCompactFilter(onDemandMode);
		}

	}

	@Override
	public void setPageSize(final int newSize, final boolean isSelectionByKeyboard) {
		getPaneSearchHandler().applyPageSize(newSize, isSelectionByKeyboard);
	}

	/**
	 * Advances by one page and clamps to the total row count when it is known; with offset 20,
	 * page size 20 and 50 rows, the new offset is 40. When the total is unknown, getElse returns
	 * the new offset itself, so no clamping takes place.
	 */
	public void nextFilterPage() {
		if (hasNextPage()) {
			int newRowOffset = getRowOffset() + getPageSize();
			final int totalRowCount = getTotalRowCount().getElse(newRowOffset);
			if (newRowOffset > totalRowCount) {
				newRowOffset = totalRowCount;
			}
			setPageOffset(newRowOffset, 0);
			// Notifies listeners after the offset has moved so they see the new page.
			selectionChanged();
		}
	}

	@Override
	public boolean hasNextPage() {
		final MiOpt<Integer> totalRowCount = getTotalRowCount();
		return totalRowCount.isDefined() ? (getRowOffset() + getPageSize() < totalRowCount.get()) : true;
	}

	/**
	 * Steps back one page and never goes below zero; offset 10 with page size 20 gives -10, which
	 * is clamped to 0.
	 */
	public void previousFilterPage() {
		if (hasPreviousPage()) {
			int newRowOffset = getRowOffset() - getPageSize();
			if (newRowOffset < 0) {
				newRowOffset = 0;
			}
			setPageOffset(newRowOffset, 0);
			selectionChanged();
		}
	}

	@Override
	public boolean hasPreviousPage() {
		if (getRowOffset() > 0) {
			return true;
		}
		return false;
	}

	@Override
	void restrictionUpdated() {
		getPaneGuiFilterCallbackManager().restrictionUpdated();
	}

	@Override
	public boolean isFilter() {
		return true;
	}

	@Override
	MiOpt<MiFilterOption> getCurrentLayoutFilter() {
		if (currentFilterOptionIsSearchFavorite()) {
			// Both get calls hold because currentFilterOptionIsSearchFavorite has just checked
			// that a current filter exists and that a favorite with its name exists.
			final MiSearchFavorite currentFilterSearchFavorite = searchFavorites.getSearchFavorite(getCurrentFilter().get().getName()).get();
			if (getFilterOptionList().contains(currentFilterSearchFavorite.getFilterOptionName())) {
				return McOpt.opt(getFilterOptionList().get(currentFilterSearchFavorite.getFilterOptionName()));
			}
		}
		return getCurrentFilter();
	}

	private boolean currentFilterOptionIsSearchFavorite() {
		if (getCurrentFilter().isDefined() && searchFavorites.existsWithName(getCurrentFilter().get().getName())) {
			return true;
		}
		return false;
	}

	@Override
	void storeInMetadata(final MiFilterOption filterOption) {
		final boolean storeLayoutOptionInMetadata = (filterOptionList.isLayoutDefined(filterOption) && filterOptionList.get(filterOption.getName()).isMetadata());
		if (storeLayoutOptionInMetadata || filterOptionList.isSearchFavorite(filterOption)) {
			getMetadataContext().pushMetadata(
					McPaneStateMetadataKeys.FILTER_OPTION,
					McMetadataValue.create(filterOption.getName().asCanonical()),
					MeMetadataPushPolicy.BECOME_DEFAULT);
		} else {
			getMetadataContext().removeMetadata(McPaneStateMetadataKeys.FILTER_OPTION, MeMetadataRemovePolicy.KEEP_DEFAULTS);
		}
	}

	McFilterOptionList getFilterOptionList() {
		return filterOptionList;
	}

	@Override
	public void setMdmlView(final MiView newView) {
		// For filter views, a current filter and its sorting are settled before the superclass
		// applies the view.
		if (newView.getType() == MeMdmlViewType.FILTER) {
			getOrInitFilter();
			updateSortingIfNecessary();
		}

		super.setMdmlView(newView);
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
		if (logger.isDebugEnabled()) {
			logger.debug("Apply the link: {}", paneLink);
		}

		if (paneLink.getRestrictionProvider().isDefined()) {
			// If the list is still empty, an "all" option is added first so that the user can go
			// back to unrestricted results beside the link option.
			if (getFilterOptionList().getFilterOptions().isEmpty()) {
				getFilterOptionBuilder().addLinkDefinedFilterOption(McFilterOption.allFilterOption(this));
			}

			final MiFilterOption filterOption = getFilterOption(paneLink.getRestrictionProvider().get());
			getFilterOptionBuilder().addLinkDefinedFilterOption(filterOption);
			getPaneSearchHandler().setFilterOption(filterOption);

		}

		if (!paneLink.getFocusKeyMap().isEmpty()) {
			harvestFocusKeysAsLocalStaticFields(paneLink);
			// The layout change is queued on the workspace's pane builder queue rather than run
			// directly inside applyLink.
			getWsCallBack().addToPaneBuilderQueue(new Runnable() {

				@Override
				public void run() {
					requestLayoutType(MiWorkspace.MeLayoutType.COMPACTED, true);
				}
			});

		}

		super.applyLink(paneLink);
		getPaneSearchHandler().setFetchAllRows(true);
		getPaneSearchHandler().setUserDefinedRestriction(true);
	}

	private void harvestFocusKeysAsLocalStaticFields(final MiPaneLink paneLink) {
		for (final MiKey key : paneLink.getFocusKeyMap().keySet()) {
			addLocalStaticField(key);
		}
	}

	/**
	 * Builds a link-defined filter option that is selected by default, from the provider's name,
	 * title and restriction; an evaluation failure during partial evaluation is rethrown as an
	 * McError.
	 */
	private MiFilterOption getFilterOption(final MiRestrictionProvider restrictionProvider) {
		if (logger.isDebugEnabled()) {
			logger.debug("Adding an additional filter: {}", restrictionProvider.getSearchRestriction());
		}

		try {
			final MiExpression<McBooleanDataValue> searchRestriction = restrictionProvider.getSearchRestriction();

			// The search restriction resolves a reference to the target pane using the "target" prefix (e.g.: "target.Food.Item"),
			// so we have to substitute that before we add it as a constraint to our own search
			final MiEvaluationContext linkTargetEnvironment = getStaticEvaluationContext().bindVariables(McTargetVariableResolver.INSTANCE);
			final MiExpression<McBooleanDataValue> partiallyEvaluatedSearchRestriction = searchRestriction.partiallyEvaluate(linkTargetEnvironment);

			return McFilterOption
				.builder(
					restrictionProvider.getName(),
					new McTitleExpression(restrictionProvider.getTitle().asString()),
					getEvaluationContext())
				.defaultSelected(true)
				.restriction(partiallyEvaluatedSearchRestriction)
				.build();
		}
		catch (final McEvaluatorException e) {
			throw McError.create(e);
		}
	}

	private void addInternalPaneControlStates() {
		addInternalPaneControl(
			MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN, MeFocusablePanePartType.INTERNAL_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.PREVIOUS_BUTTON,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.PREVIOUS_BUTTON, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.NEXT_BUTTON,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.NEXT_BUTTON, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.RANGE_LABEL,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.RANGE_LABEL, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.FILTER_LIST_LEGEND_LABEL,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.FILTER_LIST_LEGEND_LABEL, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.PAGE_LABEL,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.PAGE_LABEL, MeFocusablePanePartType.INTERNAL_NO_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN, MeFocusablePanePartType.INTERNAL_FOCUS));
		addInternalPaneControl(
			MeInternalWidgetFocusType.COMPACT_FILTER_DROPDOWN,
			new McInternalPaneControlState(this, MeInternalWidgetFocusType.COMPACT_FILTER_DROPDOWN, MeFocusablePanePartType.INTERNAL_FOCUS));
	}

	@Override
	void focusSearchRow() {
		setFocusInSearchRowFlag(true);
	}

	@Override
	void rebuildAndSort() {
		getPaneSearchHandler().getTableSorter().rebuild();
	}

	@Override
	MiFilterOption getOrInitFilter() {
		// use current filter
		if (getCurrentFilter().isDefined()) {
			return getCurrentFilter().get();
		}
		// if no current filter see if there is one pending
		else {
			final MiOpt<MiFilterOption> requestedFilter = filterOptionList.getRequestedFilterOption();
			if (requestedFilter.isDefined()) {
				return requestedFilter.get();
			}
		}
		// use filter from metadata or default one
		{
			// Search favorites are refreshed into the list first, so a favorite stored in metadata
			// can be found by name below.
			updateSearchFavoriteFilterOptions();

			final MiFilterOption defaultFilter = getDefaultFilter();
			final MiKey defaultFilterName = defaultFilter.getName();
			// The default filter's name is the fallback value for the metadata pull, so a pane
			// with nothing stored resolves to the default option.
			final MiMetadataDefaultValueProvider defaultFilterOptionValue = McMetadataDefaultValueProvider.create(defaultFilterName.asCanonical());
			final MiMetadataValue metadataFilterOptionValue = getMetadataContext().pullMetadata(
					McPaneStateMetadataKeys.FILTER_OPTION,
					defaultFilterOptionValue);
			final MiKey metadataFilterOptionName = metadataFilterOptionValue.toKeyString();
			final MiOpt<MiFilterOption> metadataFilterOption = filterOptionList.getOpt(metadataFilterOptionName);
			final boolean useMetadataFilterOption = metadataFilterOption.isDefined() && metadataFilterOption.get().isMetadata();
			final MiFilterOption filter = useMetadataFilterOption ? metadataFilterOption.get() : defaultFilter;
			if (isSortingDefined()) {
				updateSortingIfNecessary();
			}
			// Only this last branch installs the resolved filter in the search handler; the first
			// two branches return an option without applying it.
			getPaneSearchHandler().setFilterOption(filter);
			return filter;
		}
	}

	/**
	 * Falls back to a fresh "all" option when the list marks no option as default.
	 */
	MiFilterOption getDefaultFilter() {
		final MiOpt<MiFilterOption> defaultFilterOption = filterOptionList.getDefaultFilterOption();
		if (defaultFilterOption.isDefined()) {
			return defaultFilterOption.get();
		} else {
			return McFilterOption.allFilterOption(this);
		}
	}

	/**
	 * True when the current filter carries its own sort or matches a search favorite that stores
	 * one.
	 */
	private boolean isSortingDefined() {
		final MiOpt<MiFilterOption> filterPtr = getCurrentFilter();
		if (filterPtr.isDefined() && (filterPtr.get().isSortingDefined()
				|| searchFavorites.existsWithNameAndSorting(filterPtr.get().getName()))) {
			return true;
		}
		return false;
	}

	@Override
	public void applyFilterOption(final MiKey filterOption, final boolean isArrowKeysSelection, final boolean isFavoriteCreation) {
		// The option is applied only if the workspace currently allows a focus change; otherwise
		// the call is ignored.
		if (getWsCallBack().isFocusChangeAllowedInWs()) {
			getPaneSearchHandler().applyFilterOption(getFilterOptionToApply(filterOption), isArrowKeysSelection, isFavoriteCreation);
		}
	}

	@Override
	void filterOptionChanged() {
		getPaneGuiFilterCallbackManager().filterOptionChanged();
	}

	@Override
	MiSet<MiKey> getNextVisibleFieldNames() {
		// A new set is built from the inherited names so that the metadata column names can be
		// added to it.
		final MiSet<MiKey> nextVisibleFieldNames = McTypeSafe.createHashSet(super.getNextVisibleFieldNames());
		nextVisibleFieldNames.addAll(getVisibleColumnNamesFromMetadata());
		return nextVisibleFieldNames;
	}

	@Override
	void updateSortingIfNecessary() {
		final MiOpt<MiFilterOption> filterPtr = getCurrentFilter();
		if (filterPtr.isDefined()) {
			final MiFilterOption filter = filterPtr.get();
			if (filter.isSortingDefined()) {
				setSortColumnOrder(filter.getSortColumn(), filter.getSortOrder(), getGrossFieldsNames());
			} else if (searchFavorites.existsWithNameAndSorting(filter.getName())) {
				final MiSearchFavorite searchFavorite = searchFavorites.getSearchFavorite(filter.getName()).get();
				setSortColumnOrder(searchFavorite.getSortColumn(), searchFavorite.getSortOrder(), getGrossFieldsNames());
			} else if (getPaneSearchHandler().getServerSortHandler().getInitialSortOrder().isDefined()) {
				getPaneSearchHandler().getServerSortHandler().setInitialSorting();
			} else {
				resetSortingIfNotDefaultSorting();
			}

			getPaneGuiTableCallback().updateSortColumn();
		}
	}

	private void setSortColumnOrder(final MiKey sortColumn, final MeTableSortOrder sortOrder, final MiSet<MiKey> availableFields) {
		// A sort column that is not among the gross field names is ignored, leaving the current
		// sort unchanged.
		if (availableFields.containsTS(sortColumn)) {
			getPaneSearchHandler().getServerSortHandler().setSortOrderAndColumn(sortOrder, sortColumn);
		}
	}

	private MiFilterOption getFilterOptionToApply(final MiKey filterOption) {
		// A key that is not in the list falls back to a fresh "all" option instead of failing.
		final MiFilterOption appliedFilterOption;
		if (getFilterOptionList().contains(filterOption)) {
			appliedFilterOption = getFilterOptionList().get(filterOption);
		} else {
			appliedFilterOption = McFilterOption.allFilterOption(this);
		}
		return appliedFilterOption;
	}

	private void resetSortingIfNotDefaultSorting() {
		if (!isDefaultSorting()) {
			resetSorting();
		}
	}

	@Override
	public MiZalralixPaneState4Gui.MiSelectionOptionList getFilterOptions() {
		updateSearchFavoriteFilterOptions();
		return getFilterOptionList();
	}

	@Override
	public MiZalralixPaneState4Gui.MiSelectionOption getCurrentFilterOption() {
		// Has side effects: when no filter is current yet, it resolves one and hands it to the
		// search handler.
		return getOrInitFilter();
	}

	@Override
	public boolean canRevertSorting() {
		return !getPaneSearchHandler().getServerSortHandler().isDefaultServerSorting();
	}

	@Override
	public MeTableSortOrder getSortOrder() {
		return getPaneSearchHandler().getServerSortHandler().getGuiSortOrder();
	}

	@Override
	public void registerFilterCallback(final MiZalralixPaneState4Gui.MiFilter.MiCallback callback) {
		paneGuiFilterCallbackManager.registerCallback(callback);
	}

	@Override
	public void removeFilterCallback() {
		paneGuiFilterCallbackManager.removeFilterCallback();
	}

	McPaneStateGuiFilterCallbackManager getPaneGuiFilterCallbackManager() {
		return paneGuiFilterCallbackManager;
	}

	@Override
	public void resetSorting() {}

	@Override
	McCommonTableSorter createTableSorter() {
		return getPaneSearchHandler().getServerSortHandler();
	}

	@Override
	void updateSortColumnAfterLayoutChange() {
		updateSortingIfNecessary();
		getPaneSearchHandler().getServerSortHandler().updateSortColumnAfterLayoutChange();
	}

	@Override
	public void applyLayoutType(final MiWorkspace.MeLayoutType mode, final boolean requestFocusWhenNormal) {
		// The compact or normal mode is applied through the GUI callback now, while the focus
		// request is deferred.
		paneGuiFilterCallbackManager.applyCompactMode(mode);
		requestFocusAfterLayoutChange(mode, requestFocusWhenNormal);
	}

	private void requestFocusAfterLayoutChange(final MiWorkspace.MeLayoutType mode, final boolean requestFocusWhenNormal) {
		// The focus request runs later on the display thread through asyncExec, after the layout
		// change has been processed.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (mode == MiWorkspace.MeLayoutType.COMPACTED) {
					requestFocusAfterLayoutChangeCompact();
				} else {
					requestFocusAfterLayoutChangeNormal(requestFocusWhenNormal);
				}
			}
		});
	}

	/**
	 * Only when the filter held focus while compacting is focus moved, preferring the previously
	 * focused pane and falling back to the filter itself.
	 */
	private void requestFocusAfterLayoutChangeCompact() {
		if (hasFocus()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(
					McStandardMarkers.FOCUS,
					"Filter {}: normal -> compacted. Filter has focus so request focus to the pane that had focus before.",
					getName().asString());
			}
			final boolean wasFocusPutInChildPane = getWsCallBack().requestFocusToSavedFocusedPane();
			if (!wasFocusPutInChildPane) {
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "Filter {}. No pane so request focus to the filter.", getName().asString());
				}
				requestFocus();
			}
		} else {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(
					McStandardMarkers.FOCUS,
					"Filter {}: normal -> compacted. Filter doesn't have focus so we don't change focus.",
					getName().asString());
			}
		}
	}

	/**
	 * Returning to normal layout moves focus only when requested; if focus sits in an internal
	 * control, the control navigation is finished instead of refocusing the pane.
	 */
	private void requestFocusAfterLayoutChangeNormal(final boolean requestFocusWhenNormal) {
		if (requestFocusWhenNormal) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Filter {}: compacted -> normal. Request focus.", getName().asString());
			}
			if (isFocusInPaneControl()) {
				finishPaneControlNavigation(false);
			} else {
				requestFocus();
			}
		} else {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(
					McStandardMarkers.FOCUS,
					"Filter {}: compacted -> normal. Focus in tab -> Let focus stay there.",
					getName().asString());
			}
		}
	}

	@Override
	MiCommonFocusGuiCallback getGuiCallbackForFocusReconciler() {
		return paneGuiFilterCallbackManager;
	}


	@Override
	public MiOpt<MiPaneStateZalralix.MiFilterBuilder> getFilterBuilder() {
		return McOpt.opt((MiPaneStateZalralix.MiFilterBuilder)this);
	}

	@Override
	public void configureForeignKeySearch(final int newMaxRows, final MiOpt<Integer> newMaxSuggestions) {
		maxRows = newMaxRows;
		maxSuggestions = newMaxSuggestions;
	}

	@Override
	public void updatePredefinedFilterFocus(final MiList<MiKey> othersList) {
		final MiOpt<MiInternalFocusablePart> focusedPaneControl = getFocusCandidateAsPaneControl();
		if (focusedPaneControl.isDefined() && isPredefinedFilterFocusCandidate(focusedPaneControl.get())) {
			if (othersList.containsTS(focusedPaneControl.get().getName())) {
				requestFocusToOthersList(focusedPaneControl.get());
			} else {
				removeFocusFromOthersList(othersList, focusedPaneControl);
			}
		}
	}

	/**
	 * Only radio buttons and the others-list dropdown take part in this focus transfer.
	 */
	private static boolean isPredefinedFilterFocusCandidate(final MiInternalFocusablePart focusedPaneControl) {
		final MeInternalWidgetFocusType widgetFocusType = focusedPaneControl.getWidgetFocusType();
		if (widgetFocusType != MeInternalWidgetFocusType.RADIO_BUTTON && widgetFocusType != MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN) {
			return false;
		}
		return true;
	}

	private void requestFocusToOthersList(final MiInternalFocusablePart focusedPaneControl) {
		// The radio button is remembered before focus moves, so removeFocusFromOthersList can
		// return to it later.
		getPaneControlManager().setPreviousFocusedRadioButton(focusedPaneControl);
		final MiOpt<MiInternalFocusablePart> othersListControl = getPaneControlManager().getOthersList();
		McAssert.assertDefined(othersListControl, "The Others list should be defined.");
		// Real focus is requested only when the pane owns focus; otherwise the control just
		// becomes the candidate for the next time the pane gets focus.
		if (hasFocus()) {
			requestFocusForFocusableControl(othersListControl.get(), othersListControl.get().getFocusReconciler());
		} else {
			setFocusCandidate(othersListControl.get());
		}
	}

	private void removeFocusFromOthersList(final MiList<MiKey> othersList, final MiOpt<MiInternalFocusablePart> focusedPaneControl) {
		final MiOpt<MiInternalFocusablePart> previousRadio = getPaneControlManager().getPreviousFocusedRadioButton(othersList);
		// Focus returns only if the remembered radio button is no longer in the others list and
		// the focused control is the dropdown itself.
		if (previousRadio.isDefined() && !othersList.containsTS(previousRadio.get().getName())
				&& isOthersListFocusCandidate(focusedPaneControl.get())) {
			if (hasFocus()) {
				requestFocusForFocusableControl(previousRadio.get(), previousRadio.get().getFocusReconciler());
			} else {
				setFocusCandidate(previousRadio.get());
			}
		}
	}

	private static boolean isOthersListFocusCandidate(final MiInternalFocusablePart focusedPaneControl) {
		if (focusedPaneControl.getWidgetFocusType() == MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean areSearchFavoritesEnabled() {
		return searchFavorites.areSearchFavoritesEnabled();
	}

	@Override
	public boolean isAddingSearchFavoriteEnabled() {
		return searchFavorites.isAddingSearchFavoriteEnabled();
	}

	@Override
	public void addSearchFavorite(final MiText title) {
		searchFavorites.storeSearchFavorite(title);
		getPaneGuiFilterCallbackManager().filterSearchFavoritesChanged();
		final MiKey searchFavoriteName = searchFavorites.getName(title);
		if (searchFavoriteName.isDefined()) {
			applyFilterOption(searchFavoriteName, false, true);
		}
	}

	@Override
	public MiRichIterable<MiSearchFavorite> getSearchFavorites() {
		return searchFavorites.getSearchFavorites();
	}

	@Override
	public boolean isSearchFavorite(final MiKey name) {
		return searchFavorites.existsWithName(name);
	}

	/**
	 * Favorite options are cleared and re-added from the stored favorites on every call, so
	 * repeated calls do not duplicate them.
	 */
	void updateSearchFavoriteFilterOptions() {
		getFilterOptionBuilder().clearSearchFavoriteFilterOptions();
		final MiRichIterable<MiFilterOption> searchFavoriteFilterOptions = searchFavorites.toFilterOptions();
		addAllOptionIfNecessary(searchFavoriteFilterOptions);
		addSearchFavoriteFilterOptions(searchFavoriteFilterOptions);
	}

	private void addAllOptionIfNecessary(final MiRichIterable<MiFilterOption> currentSearchFavorites) {
		if (shouldAddAllOption()) {
			getFilterOptionBuilder().addSearchFavoriteFilterOption(McFilterOption.allFilterOption(this));
		}
	}

	/**
	 * An "all" option is added ahead of the favorites only when, after clearing, the list holds no
	 * options at all, favorites are enabled and at least one favorite exists.
	 */
	private boolean shouldAddAllOption() {
		if (getFilterOptionList().getFilterOptions().isEmpty() && searchFavorites.areSearchFavoritesEnabled() && !searchFavorites.isEmpty()) {
			return true;
		}
		return false;
	}

	private void addSearchFavoriteFilterOptions(final MiRichIterable<MiFilterOption> filterOptions) {
		for(final MiFilterOption filterOption : filterOptions) {
			getFilterOptionBuilder().addSearchFavoriteFilterOption(filterOption);
		}
	}

	@Override
	public MiKey getAllFilterOptionName() {
		return McFilterOption.allFilterOption(this).getName();
	}

	@Override
	public MiText getAllFilterOptionTitle() {
		return McFilterOption.allFilterOption(this).getTitle();
	}

	@Override
	public void updateSearchFavorites(final MiList<MiSearchFavorite> updatedSearchFavorites) {
		searchFavorites.storeUpdatedSearchFavorites(updatedSearchFavorites);
		updateSearchFavoriteFilterOptions();
		changeDefaultSelection();
		getPaneGuiFilterCallbackManager().filterSearchFavoritesChanged();
	}

	private void changeDefaultSelection() {
		if (getCurrentFilter().isDefined()) {
			final MiFilterOption currentFilterOption = getCurrentFilter().get();
			// A current filter that is no longer in the list is replaced by the default filter,
			// which is the "all" option when none is marked default.
			if (shouldApplyDefaultFilterOption(currentFilterOption)) {
				applyFilterOption(getDefaultFilter().getName(), false, false);
			}
		}
	}

	private boolean shouldApplyDefaultFilterOption(final MiFilterOption currentFilterOption) {
		return !isInFilterOptionList(currentFilterOption);
	}

	private boolean isInFilterOptionList(final MiFilterOption filterOption) {
		return getFilterOptionList().contains(filterOption);
	}
}
