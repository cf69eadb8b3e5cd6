/*
 * Base text model for foreign key search widgets. Focus, selection, tab and shift-tab events and
 * the waiting, name and maximum length queries all pass straight to the shared field state. Text
 * alignment is fixed to left, and the link list is always empty.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.MiGuiValue;

abstract class McForeignKeySearchAdapter<S extends MiGuiValue<T>, T> extends McAbstractTextModel<S, T> {

	/**
	 * Every forwarding method reads this field, and the constructor stores it without a null
	 * check.
	 */
	protected final MiFieldState<T> fieldState;

	McForeignKeySearchAdapter(final MiFieldState<T> fieldState) {
		this.fieldState = fieldState;
	}

	public void focusGained() {
		this.fieldState.requestFocus();
	}

	public void selectionChanged() {
		this.fieldState.selectionChanged();
	}

	public boolean isWaiting() {
		return this.fieldState.isWaiting();
	}

	/**
	 * The widget id is the field state's name as a string.
	 */
	public String getId() {
		return this.fieldState.getName().asString();
	}

	public void tabPressed() {
		this.fieldState.tabPressed();
	}

	public void shiftTabPressed() {
		this.fieldState.shiftTabPressed();
	}

	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	public MiOpt<Integer> getMaxLength() {
		return this.fieldState.getMaxLength();
	}

	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		return McTypeSafe.emptyList();
	}

}
