/*
 * Adapts a filter pane state to the widget-side filter pane model. The widget reads filter
 * options, the selection, paging and search-favorite state through this adapter, and each user
 * action is forwarded to the pane state. Filter options are exposed as a read-only List view that
 * wraps each selection option in a name-compared widget model when it is accessed. The constructor
 * registers the adapter as the pane state's filter callback and widgetDisposed removes it, so
 * those two calls bracket its lifetime; in between, pane-state callbacks are re-fired as simple
 * change events to widget listeners. The search-favorite actions open modal dialogs and write back
 * to the pane state only when the user confirms.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.client.layer.gui.messagedialog.McInputDialog;
import com.zalralix.client.layer.gui.messagedialog.McManageSearchFavoritesDialog;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilter;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiSelectionOption;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiSelectionOptionList;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.MiWorkspace.MeLayoutType;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

final class McPaneGuiFilterAdapter extends McPaneGuiCommonTableAdapter implements MiFilterPaneWidgetModel, MiFilter.MiCallback, IAdaptable {

	/**
	 * Read-only List view over selection options that builds a fresh
	 * McPaneGuiFilterWidgetModelAdapter for each element it hands out, so elements returned by
	 * separate calls are never identical objects. Lookups match by option name with equalsTS;
	 * every mutating method and both listIterator variants throw a not-supported error.
	 */
	static class McFilterOptionListAdapter implements List<MiFilterWidgetModel> {

		private final MiList<? extends MiSelectionOption> filters;

		public McFilterOptionListAdapter(MiList<? extends MiSelectionOption> filters) {
			this.filters = filters;
		}

		@Override
		public boolean contains(Object o) {
			// Only widget models are matched, and only by name; null or any other type falls
			// through to false. Titles are ignored, so two options that share a name cannot be
			// told apart here.
			if (o instanceof MiFilterWidgetModel) {
				MiFilterWidgetModel filterWidgetModel = (MiFilterWidgetModel)o;
				MiKey name = filterWidgetModel.getName();

				for (MiSelectionOption filter : filters) {
					if (filter.getName().equalsTS(name)) {
						return true;
					}
				}
			}

			return false;
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			// Delegates each element to contains, so an empty collection gives true and the first
			// non-match stops the scan.
			for (Object object : c) {
				if (!contains(object)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public MiFilterWidgetModel get(int index) {
			// Bounds follow filters.get, and each call builds a new wrapper instead of caching
			// one.
			MiSelectionOption selectionOption = filters.get(index);
			return new McPaneGuiFilterWidgetModelAdapter(selectionOption);
		}

		@Override
		public int indexOf(Object o) {
			if (o instanceof MiFilterWidgetModel) {
				MiFilterWidgetModel filterWidgetModel = (MiFilterWidgetModel)o;
				MiKey name = filterWidgetModel.getName();

				// Returns the position of the first option whose name matches. For names [a, b, a]
				// and a model named a this gives 0, while lastIndexOf gives 2.
				int i = 0;
				for (MiSelectionOption filter : filters) {
					if (filter.getName().equalsTS(name)) {
						return i;
					}
					i++;
				}

				return -1;
			} else {
				return -1;
			}
		}

		@Override
		public boolean isEmpty() {
			return filters.isEmpty();
		}

		@Override
		public Iterator<MiFilterWidgetModel> iterator() {
			// The underlying iterator is taken once here, and each next() wraps its option only
			// when it is reached, so no wrappers are built up front.
			final Iterator<? extends MiSelectionOption> filtersIterator = filters.iterator();

			return new Iterator<MiFilterWidgetModel>() {

				@Override
				public boolean hasNext() {
					return filtersIterator.hasNext();
				}

				@Override
				public MiFilterWidgetModel next() {
					MiSelectionOption selectionOption = filtersIterator.next();
					return new McPaneGuiFilterWidgetModelAdapter(selectionOption);
				}

				@Override
				public void remove() {
					throw McError.createNotSupported();
				}
			};
		}

		@Override
		public int lastIndexOf(Object o) {
			if (o instanceof MiFilterWidgetModel) {
				MiFilterWidgetModel filterWidgetModel = (MiFilterWidgetModel)o;
				MiKey name = filterWidgetModel.getName();

				// Scans the whole list and overwrites retVal on each match, so the last matching
				// position wins; with no match it stays -1.
				int i = 0, retVal = -1;
				for (MiSelectionOption filter : filters) {
					if (filter.getName().equalsTS(name)) {
						retVal = i;
					}
					i++;
				}

				return retVal;
			} else {
				return -1;
			}
		}

		@Override
		public int size() {
			return filters.size();
		}

		@Override
		public List<MiFilterWidgetModel> subList(int fromIndex, int toIndex) {
			// Wraps the sublist in a new adapter, so index 0 of the result corresponds to
			// fromIndex here and the same read-only rules apply.
			return new McFilterOptionListAdapter(filters.subListTS(fromIndex, toIndex));
		}

		@Override
		public Object[] toArray() {
			// The array is sized from filters.size() and filled through this view's own iterator,
			// so it holds new wrappers, not the raw options.
			Object[] array = new Object[filters.size()];
			int i = 0;
			for (MiFilterWidgetModel filter : this) {
				array[i++] = filter;
			}
			return array;
		}

		@Override
		public <T> T[] toArray(T[] a) {
			// Copies through an ArrayList built from this view, which reads it through toArray()
			// above; the standard ArrayList.toArray(T[]) then handles the sizing of a.
			return new ArrayList<MiFilterWidgetModel>(this).toArray(a);
		}

		// throwing not supported exceptions for everything below

		@Override
		public boolean add(MiFilterWidgetModel e) {
			throw McError.createNotSupported();
		}

		@Override
		public void add(int index, MiFilterWidgetModel element) {
			throw McError.createNotSupported();
		}

		@Override
		public boolean addAll(Collection<? extends MiFilterWidgetModel> c) {
			throw McError.createNotSupported();
		}

		@Override
		public boolean addAll(int index, Collection<? extends MiFilterWidgetModel> c) {
			throw McError.createNotSupported();
		}

		@Override
		public void clear() {
			throw McError.createNotSupported();
		}

		@Override
		public boolean remove(Object o) {
			throw McError.createNotSupported();
		}

		@Override
		public MiFilterWidgetModel remove(int index) {
			throw McError.createNotSupported();
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			throw McError.createNotSupported();
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			throw McError.createNotSupported();
		}

		@Override
		public MiFilterWidgetModel set(int index, MiFilterWidgetModel element) {
			throw McError.createNotSupported();
		}

		@Override
		public ListIterator<MiFilterWidgetModel> listIterator() {
			throw McError.createNotSupported();
		}

		@Override
		public ListIterator<MiFilterWidgetModel> listIterator(int index) {
			throw McError.createNotSupported();
		}
	}

	/**
	 * The same state is also passed to the base constructor, and every query and action in this
	 * class delegates to it.
	 */
	private final MiFilter paneState;
	/**
	 * Not final, because updateFilters replaces it with a newly wrapped list on each getFilters
	 * call.
	 */
	private MiList<MiFilterWidgetModel> filters;
	/**
	 * Created empty in the constructor; getTodos returns this same list instance.
	 */
	private final MiList<MiFilterWidgetModel> todos;
	/**
	 * Read once at construction, so getFiltersTitle does not see later title changes in the pane
	 * state.
	 */
	private final MiText filtersTitle;

	McPaneGuiFilterAdapter(MiFilter paneState) {
		super(paneState);
		this.paneState = paneState;
		this.filtersTitle = paneState.getFilterOptions().getTitle();
		MiList<? extends MiSelectionOption> filterOptions = paneState.getFilterOptions().getFilterOptions();
		this.filters = updatedFilters(filterOptions);
		this.todos = McTypeSafe.createArrayList();

		// Registered last, after every field is set, so a callback arriving through the pane state
		// finds a fully built adapter; widgetDisposed undoes this.
		paneState.registerFilterCallback(this);
	}

	private MiList<MiFilterWidgetModel> updatedFilters(MiList<? extends MiSelectionOption> currentFilterOptions) {
		// Wraps the options in the read-only view, then turns that view into a MiList through
		// McTypeSafe.convertList.
		McFilterOptionListAdapter adaptedFilterOptions = new McFilterOptionListAdapter(currentFilterOptions);
		return McTypeSafe.convertList(adaptedFilterOptions);
	}

	@Override
	MiTableWidgetRecord<?> createGuiTableRecord(int row) {
		// Rows are filter records, which answer tree queries themselves as flat rows with no
		// children and no parent.
		return new McPaneGuiFilterTableRecordAdapter(this, paneState, row);
	}

	@Override
	MiTableWidgetRecord createGuiTotalRecord(int row) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isFilter() {
		return true;
	}

	@Override
	public boolean showEmptyTableMessage() {
		return paneState.showEmptyPaneMessage();
	}

	@Override
	public boolean isTree() {
		return false;
	}

	@Override
	public MiText getFiltersTitle() {
		return this.filtersTitle;
	}

	@Override
	public MiList<MiFilterWidgetModel> getFilters() {
		// Rebuilds the wrapped list from the pane state's current options before returning it, so
		// callers see options added since the last call.
		updateFilters();
		return this.filters;
	}

	@Override
	public MiList<MiFilterWidgetModel> getTodos() {
		return this.todos;
	}

	@Override
	public MiFilterWidgetModel getSelectedItem() {
		// A new wrapper is made on each call, so compare results with equals (name-based), not
		// identity.
		return new McPaneGuiFilterWidgetModelAdapter(paneState.getCurrentFilterOption());
	}

	@Override
	public void setSelectedItem(MiFilterWidgetModel selectedItem, boolean isArrowKeysSelection) {
		// Selection is applied by name only, so any wrapper with the same name selects the same
		// option.
		paneState.applyFilterOption(selectedItem.getName(), isArrowKeysSelection, false);
	}

	@Override
	public void setPageSize(int limitIndex, boolean isArrowKeysSelection) {
		// limitIndex is converted from a GUI index to the actual value by the inherited
		// showNumberManager before it reaches the pane state.
		paneState.setPageSize(showNumberManager.convertGuiIndexToActualValue(limitIndex), isArrowKeysSelection);
	}

	@Override
	public boolean isCompacted() {
		// True only for COMPACTED; NORMAL and any other layout type give false.
		if (paneState.getLayoutType() == MiWorkspace.MeLayoutType.COMPACTED) {
			return true;
		}
		return false;
	}

	@Override
	public void widgetDisposed() {
		super.widgetDisposed();
		// The base cleanup runs first, then the filter callback registered in the constructor is
		// removed, so the pane state no longer calls into this disposed model.
		paneState.removeFilterCallback();
	}

	/**
	 * This callback and the two below translate pane-state notifications into change events fired
	 * to the widget's listeners.
	 */
	@Override
	public void filterOptionChanged() {
		fireSimpleChanged(CURRENT_FILTER_OPTION_CHANGED);
	}

	@Override
	public void restrictionUpdated() {
		fireSimpleChanged(RESTRICTION_UPDATED);
	}

	@Override
	public void filterSearchFavoritesChanged() {
		fireSimpleChanged(MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED);
	}

	@Override
	public void applyCompactMode(MeLayoutType compactMode) {
		// COMPACTED and NORMAL each map to their own change event; any other layout type throws an
		// IllegalArgumentException wrapped by McError.
		if (MeLayoutType.COMPACTED == compactMode) {
			fireSimpleChanged(FILTER_MODE_CHANGED_TO_COMPACT);
		} else if (MeLayoutType.NORMAL == compactMode) {
			fireSimpleChanged(FILTER_MODE_CHANGED_TO_FULL_HEIGHT);
		} else {
			throw McError.create(new IllegalArgumentException("Unknown compact mode: " + compactMode.name()));
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		// A request for MiFilter is answered directly with the pane state; any other type is
		// resolved through the Eclipse adapter manager for this object.
		if (adapter == MiFilter.class) {
			return paneState;
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	public void updatePredefinedFilterFocus(MiList<MiKey> othersList) {
		paneState.updatePredefinedFilterFocus(othersList);
	}

	public void setFocusedFilterInOthersList(MiKey filterInOthersList) {
		paneState.setFocusedFilterInOthersList(filterInOthersList);
	}

	/**
	 * Row-level tree navigation throws because isTree returns false; the row records answer these
	 * questions themselves.
	 */
	@Override
	boolean hasChildren(int row) {
		throw McError.createNotSupported();
	}

	@Override
	MiTableWidgetRecord<?>[] getChildren(int row) {
		throw McError.createNotSupported();
	}

	@Override
	MiTableWidgetRecord<?> getParent(int row) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean hasNextPage() {
		return paneState.hasNextPage();
	}

	@Override
	public boolean hasPreviousPage() {
		return paneState.hasPreviousPage();
	}

	@Override
	public boolean createSearchButton() {
		return paneState.createSearchButton();
	}

	@Override
	public boolean isRestrictionChanged() {
		return paneState.isRestrictionUpdated();
	}

	@Override
	public void invokeSearch() {
		// Only tells the pane state to apply the user-defined restriction; no dialog and no local
		// state are involved.
		paneState.applyUserDefinedRestriction();
	}

	@Override
	public boolean areSearchFavoritesEnabled() {
		return paneState.areSearchFavoritesEnabled();
	}

	@Override
	public boolean isAddingSearchFavoriteEnabled() {
		return paneState.isAddingSearchFavoriteEnabled();
	}

	@Override
	public void addSearchFavorite() {
		// When the pane state asks for a warning, an OK/Cancel confirmation is shown first, and
		// Cancel ends the method before the name dialog opens.
		if (paneState.shouldWarnAddFavorite()) {
			boolean shouldCreate = McMessageDialog.showOkCancelDialog(McOpt.none(),
					McUITexts.confirmManualFilterAddSearchFavoriteMessage(),
					McUITexts.confirmManualFilterAddSearchFavoriteDialogTitle(),
					3);
			if (!shouldCreate) {
				return;
			}
		}
		// The name dialog receives the keys of the existing option titles as constraints, together
		// with the invalid-title message.
		McInputDialog searchFavoriteName = new McInputDialog(
				McUITexts.addSearchFavoriteDialogTitle(), // title
				McUITexts.favoriteTitleInputLabel(), // label
				McUITexts.dialogSaveButtonLabel(), // ok button label
				McUITexts.dialogCancelButtonLabel(), // cancel button label
				getFilterOptionNameConstraints(), // constraints
				McUITexts.favoriteTitleInvalidTooltip() // error message
				);

		// Only OK adds a favorite, and the entered string becomes the favorite's text title.
		if (searchFavoriteName.open() == Dialog.OK) {
			final String name = searchFavoriteName.getInputValue();
			this.paneState.addSearchFavorite(McText.text(name));
		}
	}

	/**
	 * Builds one key per filter option from its title, not its name; for example, an option whose
	 * title reads Open contributes the key Open.
	 */
	private MiList<MiKey> getFilterOptionNameConstraints() {
		MiList<MiKey> filterOptionNameConstraints = McTypeSafe.createArrayList();
		MiSelectionOptionList filterOptions = this.paneState.getFilterOptions();
		for (MiSelectionOption filterOption : filterOptions.getFilterOptions()) {
			filterOptionNameConstraints.add(getNameFromTitle(filterOption.getTitle()));
		}
		// Add Alle name as name constraint if no other filter options exists.
		if (filterOptionNameConstraints.isEmpty()) {
			filterOptionNameConstraints.add(getNameFromTitle(paneState.getAllFilterOptionTitle()));
		}
		return filterOptionNameConstraints;
	}

	private MiKey getNameFromTitle(MiText title) {
		// Keys are built from the title's string form, so the constraints compare against
		// displayed titles.
		return McKey.key(title.asString());
	}

	@Override
	public boolean isSearchFavorite(MiKey name) {
		return this.paneState.isSearchFavorite(name);
	}

	@Override
	public void manageSearchFavorites() {
		// The favorites are handed to the dialog as a list, with the titles of the non-favorite
		// options as name constraints.
		MiList<MiSearchFavorite> searchFavorites = this.paneState.getSearchFavorites().toList();
		McManageSearchFavoritesDialog manageSearchFavorites = new McManageSearchFavoritesDialog(searchFavorites,
				getNonSearchFavoriteNameConstraints());

		// Because of the short-circuit, areChangesMade is consulted only after OK, and the pane
		// state is updated only when both hold; Cancel, or OK with no changes, leaves the
		// favorites as they were.
		final boolean areSearchFavoritesUpdated = (manageSearchFavorites.open() == Dialog.OK)
				&& manageSearchFavorites.areChangesMade();
		if (areSearchFavoritesUpdated) {
			final MiList<MiSearchFavorite> updatedSearchFavoritePairs = manageSearchFavorites
					.getUpdatedSearchFavorites();
			this.paneState.updateSearchFavorites(updatedSearchFavoritePairs);
		}
	}

	private MiList<MiKey> getNonSearchFavoriteNameConstraints() {
		MiList<MiKey> nonSearchFavoriteNameConstraints = McTypeSafe.createArrayList();
		MiSelectionOptionList filterOptions = this.paneState.getFilterOptions();
		for (MiSelectionOption filterOption : filterOptions.getFilterOptions()) {
			// Options that are search favorites are skipped, so the favorites' own titles are not
			// among the constraints given to the manage dialog.
			if (!isSearchFavorite(filterOption.getName())) {
				nonSearchFavoriteNameConstraints.add(getNameFromTitle(filterOption.getTitle()));
			}
		}
		return nonSearchFavoriteNameConstraints;
	}

	@Override
	public MiRichIterable<MiSearchFavorite> getSearchFavorites() {
		return this.paneState.getSearchFavorites();
	}

	private void updateFilters() {
		// Reads the current options, passes them through McTypeSafe.createArrayList and wraps the
		// result, replacing filters.
		MiList<MiSelectionOption> filterOptions = (MiList<MiSelectionOption>) paneState.getFilterOptions().getFilterOptions();
		MiList<MiSelectionOption> filterOptionsUpdated = McTypeSafe.createArrayList(filterOptions);
		filters = updatedFilters(filterOptionsUpdated);

	}

}
