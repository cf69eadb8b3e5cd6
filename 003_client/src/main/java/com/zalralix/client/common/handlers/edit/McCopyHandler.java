/*
 * Copy command handler: when the focused control is a MiSelectableControl, execute asks it to copy
 * and enablement follows its isCopyEnabled. Any other focus leaves the command disabled and makes
 * execute a no-op.
 */
package com.zalralix.client.common.handlers.edit;

import com.zalralix.client.common.handlers.McAbstractHandler;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class McCopyHandler extends McAbstractHandler {
	public McCopyHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A null or non-selectable focus control fails the instanceof test, so nothing happens and
		// null is returned.
		final Object control = HandlerUtil.getVariable(event, "activeFocusControl");
		if (control instanceof MiSelectableControl) {
			((MiSelectableControl)control).copy();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<? extends Object> activeFocusControl = getActiveFocusControl();
		if (activeFocusControl.isDefined() && activeFocusControl.get() instanceof MiSelectableControl) {
			final MiSelectableControl control = (MiSelectableControl)activeFocusControl.get();
			return control.isCopyEnabled();
		}
		return false;
	}
}
