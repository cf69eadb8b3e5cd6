/*
 * Read-only text widget model for a cell in a table's totals row. The displayed value is read from
 * the MiTotalGuiCell, while alignment, max length and part of the id come from the field state.
 * Input callbacks, caret updates and setModelValue do nothing. Links are always empty, the caret
 * sits at 0, and the cell is never mandatory or waiting. Both the closed state and the style
 * depend on whether the cell has properties.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.MiGuiValue;

public class McTotalCellWidgetModel<T> extends McAbstractTextModel<MiGuiValue<T>, T> {

	// ---------------------------------------------------------------------------------------------------
	// Fields:
	// ---------------------------------------------------------------------------------------------------

	private final MiTotalGuiCell total;
	/**
	 * Held as a raw type, so field calls are unchecked with respect to T.
	 */
	private final MiFieldState4Gui field;

	// ---------------------------------------------------------------------------------------------------
	// Constructors:
	// ---------------------------------------------------------------------------------------------------

	/**
	 * @param total the TotalGuiCell displaying the field total
	 * @param field the field holding the data value
	 */
	public McTotalCellWidgetModel(final MiTotalGuiCell total, final MiFieldState4Gui<T> field) {
		this.total = total;
		this.field = field;
	}

	// ---------------------------------------------------------------------------------------------------
	// Implementation of abstract methods:
	// ---------------------------------------------------------------------------------------------------

	@Override
	public MeTextJustification getDefaultTextAlignment() { return this.field.getDefaultTextAlignment(); }

	@Override
	public MiOpt<Integer> getMaxLength() { return this.field.getMaxLength(); }

	@Override
	public int getFieldCaretPosition() { return 0; }

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) { return McTypeSafe.emptyList(); }

	@Override
	public String getId() {
		final StringBuilder text = new StringBuilder();
		// The id joins the total cell's name and the field id with no separator. For example,
		// "Sum" and "amount" give "Sumamount".
		text.append(this.total.getName().asString());
		text.append(this.field.getId().asString());
		return text.toString();
	}

	@Override
	public boolean isMandatory() { return false; }

	@Override
	public boolean isClosed() {
		//In order to be readonly, the total cell must be closed (in create and update mode)
		if(this.total.getCellProperties() != null) {
			final MiOpt<Boolean> closedInCreate = this.total.getCellProperties().isClosedInCreate();
			final MiOpt<Boolean> closedInUpdate = this.total.getCellProperties().isClosedInUpdate();
			if(closedInCreate.isDefined() && closedInCreate.get().booleanValue() && closedInUpdate.isDefined() && closedInUpdate.get().booleanValue()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public boolean isWaiting() { return false; }

	@Override
	public MiWidgetStyle getWidgetStyle() {
		// Without cell properties an empty style is used, so callers always get a style object.
		return this.total.getCellProperties() != null ? this.total.getCellProperties().getComplexWidgetStyle().getWidgetStyle() : McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public void tabPressed() {}

	@Override
	public void shiftTabPressed() {}

	@Override
	public void selectionChanged() {}

	@Override
	public void focusGained() {}

	/**
	 * Values typed into the widget are dropped, so the shown value changes only through the total
	 * cell.
	 */
	@Override
	protected void setModelValue(final MiGuiValue<T> value) {}

	@Override
	protected MiGuiValue<T> getModelValue() {
		// Hack: Note that this relies on the cell's value being an MiGuiValue<T> whereas it is not guaranteed that this is the case.
		@SuppressWarnings("unchecked")
		final MiGuiValue<T> res = (MiGuiValue<T>)this.total.getGuiValue();
		return res;
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {}
}
