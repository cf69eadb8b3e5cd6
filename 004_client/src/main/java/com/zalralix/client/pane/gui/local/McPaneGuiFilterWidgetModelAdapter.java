/*
 * Wraps one selection option as a filter widget model and reads the title and name from the option
 * on each call. Equality and hashing rest on the option name alone, so wrappers created separately
 * for the same option compare equal and hash alike.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiSelectionOption;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.filterpane.MiFilterWidgetModel;

class McPaneGuiFilterWidgetModelAdapter implements MiFilterWidgetModel {

	private final MiSelectionOption option;

	McPaneGuiFilterWidgetModelAdapter(MiSelectionOption option) {
		this.option = option;
	}

	@Override
	public MiText getTitle() {
		return this.option.getTitle();
	}

	@Override
	public MiKey getName() {
		return this.option.getName();
	}

	/**
	 * Equality and hash use only the name, matching the list adapter.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof McPaneGuiFilterWidgetModelAdapter) {
			return this.option.getName().equals(((McPaneGuiFilterWidgetModelAdapter)obj).option.getName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.option.getName().hashCode();
	}

}
