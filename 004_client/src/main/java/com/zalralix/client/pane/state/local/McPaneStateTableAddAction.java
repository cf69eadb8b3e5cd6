/*
 * An add action for table panes that sends the add-initialize command through its add/insert base
 * class, after first consulting preGuardAction. When the pane is not in default sort order, the
 * user is asked a question. Accepting resets sorting and the guard returns false. Declining
 * restores the current row from the model and returns true.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.MiKey;

final class McPaneStateTableAddAction<T extends McPaneStateCommonTable> extends McAbstractPaneStateTableAddInsertAction<McPaneStateCommonTable> {

	McPaneStateTableAddAction(final MiKey actionName, final MiActionSpec actionSpec, final McPaneStateCommonTable paneState, final MiActionProperties actionProperties) {
		super(actionName, actionSpec, "com.zalralix.client.command.initializeAdd", paneState, actionProperties);
	}

	@Override
	boolean preGuardAction(final McPaneStateCommonTable paneState) {
		// Only declining the dialog returns true. Default sorting, or sorting that has just been
		// reset, returns false.
		if(paneState.isDefaultSorting()) {
			return false;
		} else {
			if(paneState.showQuestionDialog(McClientText.cannotAddDueToSortorder())) {
				paneState.resetSorting();
				return false;
			} else {
				revertCurrentRow(paneState);
				return true;
			}
		}
	}

	private void revertCurrentRow(final McPaneStateCommonTable paneState) {
		// The current row is taken from the model and then pushed to the GUI, so the row shown
		// matches the model again.
		paneState.setCurrentRowByModel();
		paneState.updateCurrentRowInGui();
	}

	@Override
	protected String getLogExecutionPlaceholder() {
		return "Pane '{}' - send add/init request for row {}.";
	}

	@Override
	protected boolean isAdd() {
		return true;
	}

}
