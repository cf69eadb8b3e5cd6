/*
 * Supplies one totals row of a pane table to the table widget as a flat, read-only record. Cell
 * models are built lazily per column from the pane's total cell and field state through the field
 * GUI factory and kept in a map by column id. Columns lacking a total cell or a field state get a
 * fresh empty text model that is not cached. The record has no parent or children and is never
 * selected or expanded, and its setters and clearCache do nothing.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McRowId;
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

public class McPaneGuiTotalRecordAdapter extends McObserved implements MiTableWidgetRecord<MiBasicWidgetModel>{

	private final MiZalralixPaneState4Gui.MiTable paneState;
	private final int row;
	private final MiFieldGuiFactory fieldGuiFactory;
	/**
	 * Holds only the models built by the factory, so repeat lookups for a column with a total
	 * return the same instance.
	 */
	private final MiMap<MiIdentifier,MiBasicWidgetModel> cellModels;

	public McPaneGuiTotalRecordAdapter(final MiZalralixPaneState4Gui.MiTable paneState, final int row) {
		this.fieldGuiFactory = McMainFactory.getInstance().getFieldGuiFactory();
		this.paneState = paneState;
		this.row = row;
		this.cellModels = McTypeSafe.createHashMap();
	}

	@Override
	public MiOpt<MiBasicWidgetModel> getCellModel(final MiIdentifier columnId) {
		if(cellModels.containsKeyTS(columnId)) {
			return McOpt.opt(cellModels.getTS(columnId));
		} else {
			// Both a total cell for this row and a field state for the column are needed before
			// the factory can build a model.
			final MiOpt<MiTotalGuiCell> totalCell = this.paneState.getTotalCell(row, columnId);
			if(totalCell.isDefined()) {
				final MiOpt<MiWrap<MiFieldState4Gui<?>>> field = this.paneState.getWrappedFieldState(columnId);
				if(field.isDefined()) {
					final MiBasicWidgetModel newTotalCell = this.fieldGuiFactory.createTotalCellModel(totalCell.get(), field.get());
					cellModels.put(columnId, newTotalCell);
					return McOpt.opt(newTotalCell);
				} else {
					// Fallback models are not stored, so every call for such a column creates a
					// new empty text model.
					return McOpt.opt((MiBasicWidgetModel)new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()));
				}
			} else {
				return McOpt.opt((MiBasicWidgetModel)new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle()));
			}
		}
	}

	/**
	 * Always true, matching getCellModel, which returns a defined option for every column id.
	 */
	public boolean hasCellModel(final MiIdentifier columnId) {
		return true;
	}

	@Override
	public MiTableWidgetRecord<?>[] getChildren() {
		return new MiTableWidgetRecord<?>[0];
	}

	public MiTableWidgetRecord<?> getParent() {
		return null;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public MiTableRowIdentifier getRowId() {
		// A new identifier object is built on each call, with its id derived from the row index
		// given to the constructor.
		return new MiTableRowIdentifier(){
			public McDataValue getTreeContextId() {
				// Totals rows sit outside any tree, so the tree context id is an empty string
				// value.
				return McStringDataValue.emptyServerLimited();
			}

			@Override
			public MiIdentifier getId() {
				return McRowId.create(row);
			}
		};
	}

	@Override
	public int getRowIndex() {
		return row;
	}

	@Override
	public boolean isExpanded() {
		return false;
	}

	/**
	 * Expansion, selection and multi-selection are not tracked: these setters ignore their
	 * argument and the matching getters always return false.
	 */
	public void setExpanded(final boolean expanded) {

	}

	public boolean isCellSelected(final MiIdentifier columnId) {
		return false;
	}

	public boolean isSelected() {
		return false;
	}

	public void setSelected(final boolean b) {

	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Does nothing, so cellModels is never emptied and keeps its built models for the life of this
	 * record.
	 */
	public void clearCache() {

	}

	public void setMultiSelected(final boolean selected) {

	}

}
