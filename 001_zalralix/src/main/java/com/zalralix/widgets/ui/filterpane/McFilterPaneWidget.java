/*
 * Stacks three rows: a bar of filter choices and search buttons, the table of the current page,
 * and a paging bar. Both bars are plain SWT controls rebuilt from scratch out of the model's
 * state. Their listeners only write back to the model (selected filter, page offset, page size,
 * search, favourites), and the model's change events then cause the rebuild. Changes from the pane
 * model and the page size chooser arrive through McWidgetSupport, and changed merges them into one
 * queued rebuild. Each control is also registered for the model's focus handling under its focus
 * type.
 */
package com.zalralix.widgets.ui.filterpane;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.ui.McWidgetSupport;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.table.McTableWidget;

/**
 * A filter pane: the predefined filters (buttons, the others in a drop-down; one drop-down of all
 * when compacted), search and search favourite buttons, paging, and the table of the page.
 */
public class McFilterPaneWidget extends Composite implements MiWidget, MiListener {

	private final MiFilterPaneWidgetModel model;
	private final McWidgetSupport support;
	private final Composite filterBar;
	private final Composite pagingBar;
	private final McTableWidget table;
	private final McComboPickerWidgetModel pageSizes;
	/**
	 * True while a rebuild is queued, so a burst of changes leads to one rebuild; changed runs on
	 * the UI thread, as the support object delivers it there.
	 */
	private boolean rebuildPending;

	public McFilterPaneWidget(final Composite parent, final MiFilterPaneWidgetModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		this.pageSizes = model.getNumberPerPageChooser();
		// Both models are observed through one support object, which removes the listeners when
		// the pane is disposed.
		this.support = new McWidgetSupport(this, this, model, this.pageSizes);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		this.filterBar = new Composite(this, SWT.NONE);
		this.filterBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.filterBar.setLayout(new RowLayout(SWT.HORIZONTAL));
		// The table shares the pane model and takes the row that grows with the pane; the two bars
		// keep their natural height.
		this.table = new McTableWidget(this, model);
		this.table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.pagingBar = new Composite(this, SWT.NONE);
		this.pagingBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.pagingBar.setLayout(new RowLayout(SWT.HORIZONTAL));
		buildFilterBar();
		buildPagingBar();
	}

	public void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
		this.table.addShowHideDropDownListener(listener);
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	/**
	 * Registers the control with the focus model the pane model has for this type and name; when
	 * there is none, nothing is registered.
	 */
	private void focus(final Control control, final MeInternalWidgetFocusType type, final MiKey name) {
		McWidgetSupport.registerFocus(this.model.getFocusControlModel(type, name), control, type);
	}

	private void buildFilterBar() {
		// Disposing the old children first means each rebuild starts from an empty bar.
		for (final Control child : this.filterBar.getChildren()) {
			child.dispose();
		}
		if (!this.model.getFiltersTitle().isEmpty()) {
			final Label title = new Label(this.filterBar, SWT.NONE);
			title.setText(this.model.getFiltersTitle().asString());
			focus(title, MeInternalWidgetFocusType.FILTER_LIST_LEGEND_LABEL, McKey.undefined());
		}
		final MiFilterWidgetModel selected = this.model.getSelectedItem();
		if (this.model.isCompacted()) {
			final MiList<MiFilterWidgetModel> all = McTypeSafe.createArrayList(this.model.getFilters());
			all.addAll(this.model.getTodos());
			focus(filterCombo(all, selected), MeInternalWidgetFocusType.COMPACT_FILTER_DROPDOWN, McKey.undefined());
		} else {
			for (final MiFilterWidgetModel filter : this.model.getFilters()) {
				final Button button = new Button(this.filterBar, SWT.RADIO);
				button.setText(filter.getTitle().asString());
				button.setSelection(filter.equals(selected));
				button.addListener(SWT.Selection, event -> {
					// SWT also sends Selection to the radio button losing its check, so only the
					// newly checked button acts, and only when its filter is not already selected.
					if (button.getSelection() && !filter.equals(this.model.getSelectedItem())) {
						this.model.setSelectedItem(filter, false);
					}
				});
				focus(button, MeInternalWidgetFocusType.RADIO_BUTTON, filter.getName());
			}
			if (!this.model.getTodos().isEmpty()) {
				focus(filterCombo(this.model.getTodos(), selected), MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN, McKey.undefined());
			}
		}
		if (this.model.createSearchButton()) {
			final Button search = new Button(this.filterBar, SWT.PUSH);
			search.setText("\u2315");
			// Search is enabled only once the restriction has changed.
			search.setEnabled(this.model.isRestrictionChanged());
			search.addListener(SWT.Selection, event -> this.model.invokeSearch());
		}
		if (this.model.areSearchFavoritesEnabled()) {
			final Button add = new Button(this.filterBar, SWT.PUSH);
			add.setText("\u2606+");
			// Adding is offered only when the model allows it and the selected filter is not
			// already a favourite.
			add.setEnabled(this.model.isAddingSearchFavoriteEnabled() && !this.model.isSearchFavorite(selected.getName()));
			add.addListener(SWT.Selection, event -> this.model.addSearchFavorite());
			final Button manage = new Button(this.filterBar, SWT.PUSH);
			manage.setText("\u2606\u2026");
			manage.setEnabled(this.model.getSearchFavorites().iterator().hasNext());
			manage.addListener(SWT.Selection, event -> this.model.manageSearchFavorites());
		}
		// The bar and the pane are laid out again, since the rebuilt bar may need a different
		// size.
		this.filterBar.layout(true);
		layout(true);
	}

	private Combo filterCombo(final MiList<MiFilterWidgetModel> filters, final MiFilterWidgetModel selected) {
		final Combo combo = new Combo(this.filterBar, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The empty first item stands for no choice, so combo index i maps to filters index i - 1;
		// when the selected filter is not in the list, the combo stays without selection.
		combo.add("");
		for (final MiFilterWidgetModel filter : filters) {
			combo.add(filter.getTitle().asString());
			if (filter.equals(selected)) {
				combo.select(combo.getItemCount() - 1);
			}
		}
		combo.addListener(SWT.Selection, event -> {
			// The empty item gives -1 and is ignored, as is picking the filter already selected.
			final int index = combo.getSelectionIndex() - 1;
			if (index >= 0 && !filters.get(index).equals(this.model.getSelectedItem())) {
				this.model.setSelectedItem(filters.get(index), false);
			}
		});
		return combo;
	}

	private void buildPagingBar() {
		for (final Control child : this.pagingBar.getChildren()) {
			child.dispose();
		}
		final Button previous = new Button(this.pagingBar, SWT.PUSH);
		previous.setText("<");
		previous.setEnabled(this.model.hasPreviousPage());
		// Goes back one page, clamped at row 0: offset 10 with page size 25 goes to 0.
		previous.addListener(SWT.Selection,
				event -> this.model.setPageOffset(Math.max(0, this.model.getRowOffset() - this.model.getPageSize()), 0));
		focus(previous, MeInternalWidgetFocusType.PREVIOUS_BUTTON, McKey.undefined());
		final Label range = new Label(this.pagingBar, SWT.NONE);
		range.setText(rangeText(this.model.getRowOffset(), this.model.getRecordCount(), this.model.getTotalRowCount()));
		focus(range, MeInternalWidgetFocusType.RANGE_LABEL, McKey.undefined());
		final Button next = new Button(this.pagingBar, SWT.PUSH);
		next.setText(">");
		next.setEnabled(this.model.hasNextPage());
		next.addListener(SWT.Selection, event -> this.model.setPageOffset(this.model.getRowOffset() + this.model.getPageSize(), 0));
		focus(next, MeInternalWidgetFocusType.NEXT_BUTTON, McKey.undefined());
		final Combo size = new Combo(this.pagingBar, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Items and selection are copied from the chooser model, so a change there shows only
		// after a rebuild.
		size.setItems(this.pageSizes.getItems());
		if (this.pageSizes.getSelectionIndex() >= 0) {
			size.select(this.pageSizes.getSelectionIndex());
		}
		// The chosen index, not the size value, is passed to the pane model.
		size.addListener(SWT.Selection, event -> this.model.setPageSize(size.getSelectionIndex(), false));
		focus(size, MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN, McKey.undefined());
		this.pagingBar.layout(true);
		layout(true);
	}

	/** "first-last / total" of the rows shown, e.g. "26-50 / 120"; the total only when known. */
	static String rangeText(final int offset, final int count, final MiOpt<Integer> total) {
		// Converts the 0-based offset to 1-based positions: offset 0, count 10 and no total give
		// "1-10"; an empty page gives "0", or "0 / 120" with a total.
		final String shown = count == 0 ? "0" : (offset + 1) + "-" + (offset + count);
		return total.isDefined() ? shown + " / " + total.get() : shown;
	}

	/** The bars are built again after the event that changed them, never inside a listener of their own controls. */
	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// Only changes that alter what the bars show lead to a rebuild; any other change, or any
		// change while a rebuild is queued, returns here.
		if (this.rebuildPending || !(MiFilterPaneWidgetModel.CURRENT_FILTER_OPTION_CHANGED.isInMap(changes)
				|| MiFilterPaneWidgetModel.SEARCH_FAVORITES_CHANGED.isInMap(changes) || MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_COMPACT.isInMap(changes)
				|| MiFilterPaneWidgetModel.FILTER_MODE_CHANGED_TO_FULL_HEIGHT.isInMap(changes) || MiTableWidgetModel.RESTRICTION_UPDATED.isInMap(changes)
				|| MiTableWidgetModel.ALL_ROWS_CHANGED.isInMap(changes) || McComboPickerWidgetModel.ITEMS_CHANGED.isInMap(changes)
				|| McComboPickerWidgetModel.SELECTION_CHANGED.isInMap(changes))) {
			return;
		}
		this.rebuildPending = true;
		// The flag is cleared before rebuilding, so changes raised during the rebuild can queue
		// another one; a pane disposed in the meantime is left alone.
		getDisplay().asyncExec(() -> {
			this.rebuildPending = false;
			if (!isDisposed()) {
				buildFilterBar();
				buildPagingBar();
			}
		});
	}
}
