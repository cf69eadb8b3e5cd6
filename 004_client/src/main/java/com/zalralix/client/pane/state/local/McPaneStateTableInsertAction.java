/*
 * An insert action for table panes that sends the plain initialize command through the shared
 * add/insert base. It is enabled only when the base enables it and a current row exists. Its guard
 * matches the add action's: with non-default sorting the user is asked, accepting resets sorting
 * and returns false, and declining returns true without touching the current row.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.MiKey;

final class McPaneStateTableInsertAction<T extends McPaneStateCommonTable> extends McAbstractPaneStateTableAddInsertAction<McPaneStateCommonTable> {

	McPaneStateTableInsertAction(final MiKey actionName, final MiActionSpec actionSpec, final McPaneStateCommonTable paneState, final MiActionProperties actionProperties) {
		super(actionName, actionSpec, "com.zalralix.client.command.initialize", paneState, actionProperties);
	}

	@Override
	public boolean isEnabled() {
		// A defined current row is required on top of the base class's checks, so the action is
		// disabled without one even when the base would enable it.
		if(super.isEnabled() && (isCurrentRowDefined())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	boolean preGuardAction(final McPaneStateCommonTable paneState) {
		if(paneState.isDefaultSorting()) {
			return false;
		} else {
			if(paneState.showQuestionDialog(McClientText.cannotInsertDueToSortorder())) {
				paneState.resetSorting();
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	protected String getLogExecutionPlaceholder() {
		return "Pane '{}' - send insert/init request for row {}.";
	}

	@Override
	protected boolean isAdd() {
		return false;
	}

}
