/*
 * Builds the SWT filter and table widgets for a pane's state and estimates how much space they
 * need. Each real widget gets an adapter model wrapping the pane state, and that adapter is also
 * registered as the widget's dispose listener. Filter and main table widgets also get a listener
 * that switches the popup UI context while a drop-down is open. Empty state yields a bare
 * placeholder Composite. Size estimates add a fixed base amount to the field GUI factory's
 * estimate for each visible column.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.widgets.McWidgetFactory;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.table.McTableWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

final class McPaneGuiTableWidgetFactory {
	/**
	 * Base amounts added in the size estimates below; they are in whatever units the field GUI
	 * factory's getSizeEstimate returns.
	 */
	private static final int TABLE_BASIC_GUI_SIZE = 3;
	private static final int TREE_TABLE_SELECTORS_GUI_SIZE = 4;
	private static final int FILTER_SELECTORS_GUI_SIZE = 35;

	static Composite createFilterWidget(final Composite parent, final MiZalralixPaneState4Gui.MiFilter paneState) {
		// An empty filter state still returns a child of parent, a blank Composite, so callers
		// always get a widget to lay out.
		if(!paneState.isEmpty()) {
			final McPaneGuiFilterAdapter model = new McPaneGuiFilterAdapter(paneState);
			final McFilterPaneWidget filterWidget = McWidgetFactory.createFilter(parent, model);
			filterWidget.addShowHideDropDownListener(createShowHideDropDownListener());
			filterWidget.addWidgetDisposedListener(model);
			return filterWidget;
		} else {
			return new Composite(parent, SWT.NONE);
		}
	}

	static Composite createTableWithTotalsWidget(final Composite parent, final MiZalralixPaneState4Gui.MiTable paneState) {
		if(!paneState.isEmpty()) {
			final boolean areTotals = paneState.getTotalsCount() > 0;
			if(areTotals) {
				// The totals table is created with the main table widget as its parent, so it
				// lives inside it; the caller receives only the main table widget.
				final McTableWidget tableWidgetWithTotals = createTableWidget(parent, paneState);
				createTotalsWidget(tableWidgetWithTotals, paneState);
				return tableWidgetWithTotals;
			} else {
				return createTableWidget(parent, paneState);
			}
		} else {
			return new Composite(parent, SWT.NONE);
		}
	}

	private static McTableWidget createTableWidget(final Composite parent, final MiZalralixPaneState4Gui.MiTable paneState) {
		final McPaneGuiTableAdapter model = new McPaneGuiTableAdapter(paneState);
		final McTableWidget tableWidget = McWidgetFactory.createTable(parent, model);
		tableWidget.addShowHideDropDownListener(createShowHideDropDownListener());
		tableWidget.addWidgetDisposedListener(model);
		return tableWidget;
	}

	/**
	 * Unlike the main table, the totals table gets no show/hide drop-down listener, so its popups
	 * never change the context.
	 */
	private static McTableWidget createTotalsWidget(final Composite parent, final MiZalralixPaneState4Gui.MiTable paneState) {
		final McPaneGuiTableTotalsAdapter model = new McPaneGuiTableTotalsAdapter(paneState);
		final McTableWidget totalsWidget = McWidgetFactory.createTable(parent, model);
		totalsWidget.addWidgetDisposedListener(model);
		return totalsWidget;
	}

	/**
	 * A new listener is made for each widget; showing a drop-down activates the InPopup context
	 * and hiding it deactivates that context again.
	 */
	private static MiShowHideDropDownListener createShowHideDropDownListener() {
		return new MiShowHideDropDownListener() {
			public void popupVisible(final boolean visible) {
				if(visible) {
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
				}
			}
		};
	}

	public static int getTableSizeEstimate(final MiZalralixPaneState4Gui.MiCommonTable paneState) {
		int count = TABLE_BASIC_GUI_SIZE;
		// Tree tables add room for their selectors; for example, a tree with two visible columns
		// estimated at 10 and 20 gives 3 + 4 + 10 + 20 = 37.
		if(paneState.isTree()) {count += TREE_TABLE_SELECTORS_GUI_SIZE;}
		final MiRichIterable<MiWrap<MiFieldState4Gui<?>>> visibleColumns = paneState.getVisibleColumns();
		for(final MiWrap<MiFieldState4Gui<?>> column:visibleColumns) {
			final int fieldSize = McMainFactory.getInstance().getFieldGuiFactory().getSizeEstimate(column, MiFieldGuiFactory.SizeEstimateMode.TableColumn);
			count += fieldSize;
		}
		return count;
	}

	/**
	 * Returns a boxed Integer although the sum is an int; a filter with no visible columns
	 * estimates exactly 35.
	 */
	public static Integer getFilterSizeEstimate(final MiZalralixPaneState4Gui.MiFilter filter) {
		int count = FILTER_SELECTORS_GUI_SIZE;
		final MiRichIterable<MiWrap<MiFieldState4Gui<?>>> visibleColumns = filter.getVisibleColumns();
		for(final MiWrap<MiFieldState4Gui<?>> column:visibleColumns) {
			final int fieldSize = McMainFactory.getInstance().getFieldGuiFactory().getSizeEstimate(column, MiFieldGuiFactory.SizeEstimateMode.FilterColumn);
			count += fieldSize;
		}
		return count;
	}

}
