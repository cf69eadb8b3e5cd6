package com.zalralix.widgets.models.combo;

import java.util.Arrays;

import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.McSimpleChangeId;

/** A drop-down of fixed text items with one selected; the widget follows SELECTION_CHANGED and ITEMS_CHANGED. */
public class McComboPickerWidgetModel extends McObserved {

	public static final McSimpleChangeId ITEMS_CHANGED = new McSimpleChangeId("combo items changed");
	public static final McSimpleChangeId SELECTION_CHANGED = new McSimpleChangeId("combo selection changed");

	private String[] items = new String[0];
	private int selectionIndex = -1;

	public String getId() {
		return "combo";
	}

	public void setItems(final String[] newItems) {
		this.items = Arrays.copyOf(newItems, newItems.length);
		if (this.selectionIndex >= this.items.length) {
			this.selectionIndex = this.items.length - 1;
		}
		fireSimpleChanged(ITEMS_CHANGED);
	}

	public String[] getItems() {
		return Arrays.copyOf(this.items, this.items.length);
	}

	/** Selects the item at index; an index outside the items selects nothing. */
	public void select(final int index) {
		this.selectionIndex = index >= 0 && index < this.items.length ? index : -1;
		fireSimpleChanged(SELECTION_CHANGED);
	}

	public int getSelectionIndex() {
		return this.selectionIndex;
	}
}
