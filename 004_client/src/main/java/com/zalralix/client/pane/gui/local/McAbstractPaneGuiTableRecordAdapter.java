/*
 * Presents one row of a pane's common table to the table widget as a record, creating cell models
 * per column on first request and caching them by column id. Cell models come from the field GUI
 * factory, given the pane state's wrapped field state and this row index. Columns the pane state
 * doesn't know get a fresh empty text model that is not cached. Selection is read through the pane
 * GUI adapter but written to the pane state, and expansion goes straight to the pane state. All of
 * these are keyed by the row index or by the row id fetched once from the pane state.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.table.McCell;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class McAbstractPaneGuiTableRecordAdapter extends McObserved implements MiTableWidgetRecord<MiBasicWidgetModel> {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractPaneGuiTableRecordAdapter.class);

	private final McPaneGuiCommonTableAdapter paneGuiAdapter;

	private final MiZalralixPaneState4Gui.MiCommonTable paneState;
	private final int row;
	/**
	 * Fetched from the main factory singleton when the record is constructed.
	 */
	private final MiFieldGuiFactory fieldGuiFactory = McMainFactory.getInstance().getFieldGuiFactory();
	/**
	 * Cache of created cell models per column id; only models built from a real field state are
	 * stored here.
	 */
	private final MiMap<MiIdentifier, MiBasicWidgetModel> cellModels;

	/**
	 * Resolved on the first getRowId call and then reused for the life of this record.
	 */
	private MiTableRowIdentifier rowId = null;

	McAbstractPaneGuiTableRecordAdapter(final McPaneGuiCommonTableAdapter paneGuiAdapter, final MiZalralixPaneState4Gui.MiCommonTable paneState, final int row) {
		this.paneGuiAdapter = paneGuiAdapter;
		this.paneState = paneState;
		this.row = row;
		this.cellModels = McTypeSafe.createHashMap();
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getCellModel(final MiIdentifier columnId) {
		// A cached model is returned as is, so repeated calls for the same column yield the same
		// model instance.
		if (cellModels.containsKeyTS(columnId)) {
			return McOpt.opt(cellModels.getTS(columnId));
		}
		final MiOpt<MiWrap<MiFieldState4Gui<?>>> ptr = paneState.getWrappedFieldState(columnId);
		if (ptr.isDefined()) {
			final MiBasicWidgetModel newCell = fieldGuiFactory.createTableCellModel(ptr.get(), row);
			cellModels.put(columnId, newCell);
			return McOpt.opt(newCell);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Could not find column with id: ").append(columnId).append(" in the pane ")
					.append(paneState).toString());
		}

		// Unknown column: a placeholder empty text model is returned so the widget still gets a
		// model. It is not cached, so each call builds a new one.
		return McOpt.opt((MiBasicWidgetModel) new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()));
	}

	public boolean hasCellModel(final MiIdentifier columnId) {
		return true;
	}

	public McPaneGuiCommonTableAdapter getPaneGuiAdapter() {
		return paneGuiAdapter;
	}

	@Override
	public MiTableRowIdentifier getRowId() {
		if (rowId == null) {
			rowId = paneState.getRowId(row);
		}
		return rowId;
	}

	@Override
	public int getRowIndex() {
		return row;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	// ******************************************************************************************************************
	// Row expand/collapse
	// ******************************************************************************************************************

	@Override
	public boolean isExpanded() {
		return paneState.isExpanded(row);
	}

	public void setExpanded(final boolean expanded) {
		paneState.setExpanded(row, expanded);
	}

	public boolean isCellSelected(final MiIdentifier columnId) {
		return paneGuiAdapter.isSelected(new McCell(getRowId().getId(), columnId));
	}

	public boolean isSelected() {
		return paneGuiAdapter.isRowSelected(getRowId().getId());
	}

	public void setSelected(final boolean selected) {
		paneState.setRowSelected(getRowId().getId(), selected);
	}

	public void setMultiSelected(final boolean selected) {
		paneState.setMultiSelectedRows(getRowIndex(), selected);
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append(getClass()).append(": row=").append(row)
				.append(", values=");
		for (final MiBasicWidgetModel cellModel : cellModels.values()) {
			result.append(cellModel).append(", ");
		}
		// drop the trailing separator
		if (!cellModels.isEmpty()) {
			// Removes the last comma and space appended by the loop. For example, two models
			// produce "a, b, ", which is trimmed to "a, b".
			result.setLength(result.length() - 2);
		}
		return result.toString();
	}

	public void clearCache() {
	}
}
