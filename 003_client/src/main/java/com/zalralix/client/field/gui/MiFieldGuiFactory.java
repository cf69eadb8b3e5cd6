/*
 * Declares the factory that builds field GUIs, label GUIs, table columns, and cell or total cell
 * models from a wrapped field state. Every method takes the same wrapped state, so one field can
 * be shown as a card field, a table column or a total.
 */
package com.zalralix.client.field.gui;

import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.util.MiWrap;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;

import org.eclipse.swt.widgets.Composite;

public interface MiFieldGuiFactory {

	/**
	 * Selects which kind of layout a size estimate is made for: a card field, a table column or a
	 * filter column.
	 */
	public enum SizeEstimateMode { CardField, TableColumn, FilterColumn };


	MiFieldGui4Pane createFieldGui(Composite parent, MiWrap<MiFieldState4Gui<?>> fieldState);

	MiFieldGui4Pane createLabelGui(Composite parent, MiWrap<MiFieldState4Gui<?>> fieldState);

	MiTableWidgetColumnModel createTableColumn(MiWrap<MiFieldState4Gui<?>> fieldState);

	/**
	 * Builds the model for a single table cell; row is the index of that cell's row.
	 */
	MiBasicWidgetModel createTableCellModel(MiWrap<MiFieldState4Gui<?>> fieldState, int row);

	MiTableWidgetColumnModel createTotal(MiWrap<MiFieldState4Gui<?>> fieldState);

	MiBasicWidgetModel createTotalCellModel(MiTotalGuiCell totalCell, MiWrap<MiFieldState4Gui<?>> fieldState);

	int getSizeEstimate(MiWrap<MiFieldState4Gui<?>> fieldState, SizeEstimateMode mode);
}
