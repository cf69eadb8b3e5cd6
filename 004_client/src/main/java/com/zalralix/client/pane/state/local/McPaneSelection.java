/*
 * Describes what is currently selected: a pane, optionally a field within it, and a help context
 * that belongs to this instance. Callers add pane help by path and field help by pane context id.
 * Field help is added only when a field is selected.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.help.McHelpContext;
import com.zalralix.client.common.help.MiHelpContext;
import com.zalralix.client.common.selection.MiFieldSelection;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiDeque;

public class McPaneSelection implements MiPaneSelection {
	private final MiPaneState4Workspace selectedPane;
	private final MiOpt<MiFieldSelection> fieldSelection;
	private final MiHelpContext helpContext;

	public McPaneSelection(MiPaneState4Workspace selectedPane) {
		// Passes null for the field, which the two-argument constructor wraps with McOpt.opt.
		this(selectedPane, null);
	}

	public McPaneSelection(MiPaneState4Workspace selectedPane,
			MiFieldSelection fieldSelection) {
		this.selectedPane = selectedPane;
		this.fieldSelection = McOpt.opt(fieldSelection);
		// Each selection gets its own help context, which the add methods fill.
		this.helpContext = new McHelpContext();
	}

	public MiPaneState4Workspace getSelectedPane() {
		return selectedPane;
	}

	/**
	 * @return the selected field, if any
	 */
	public MiOpt<MiFieldSelection> getFieldSelection() {
		return fieldSelection;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McPaneSelection [selectedPane=");
		// Reads the pane's title, so selectedPane must be non-null here.
		sb.append(selectedPane.getTitle().asString());
		sb.append(", fieldSelection=");
		sb.append(fieldSelection);
		sb.append(']');
		return sb.toString();
	}

	public void addPaneContextHelp(MiDeque<MiKey> panePath) {
		helpContext.addPaneHelp(panePath);
	}

	public MiHelpContext getHelpContext() {
		return helpContext;
	}

	/**
	 * Does nothing when no field is selected. Otherwise it adds the field's canonical help context
	 * string under the given pane context id.
	 */
	public void addFieldContextHelp(MiKey paneContextId) {
		if (fieldSelection.isDefined()) {
			helpContext.addFieldHelp(paneContextId, fieldSelection.get().getHelpContextString().asCanonical());
		}
	}

}
