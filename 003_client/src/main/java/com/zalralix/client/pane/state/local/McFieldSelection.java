/*
 * Immutable selection of one field together with its help context key, handed out as a
 * MiFieldSelection.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.selection.MiFieldSelection;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;

public class McFieldSelection implements MiFieldSelection {

	private final MiFieldState4Pane selectedField;
	private final MiKey helpContextString;

	public McFieldSelection(MiFieldState4Pane selectedField, MiKey helpString) {
		this.selectedField = selectedField;
		this.helpContextString = helpString;
	}

	@Override
	public MiFieldState4Pane getSelectedField() {
		return selectedField;
	}

	@Override
	public MiKey getHelpContextString() {
		return helpContextString;
	}

	/**
	 * Shows only the field's name, so selectedField must not be null when this is called.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McFieldSelection [selectedField=");
		sb.append(selectedField.getName());
		sb.append(']');
		return sb.toString();
	}

}
