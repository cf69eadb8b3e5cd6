/*
 * Paste command handler that guards against oversized clipboard text: enablement needs non-empty
 * clipboard text plus a focused MiSelectableControl that allows pasting, and execute pastes into
 * that control.
 */
package com.zalralix.client.common.handlers.edit;

import com.zalralix.client.common.handlers.McAbstractHandler;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.handlers.HandlerUtil;

public class McPasteHandler extends McAbstractHandler {

	public McPasteHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final Object control = HandlerUtil.getVariable(event, "activeFocusControl");
		// When the clipboard text size exceeds MILLION, a warning is shown and the paste is
		// skipped, even if the focus control could accept it.
		if (getClipboardSize(TextTransfer.getInstance()) > MILLION) {
			showWarning();
		} else
		if (control instanceof MiSelectableControl) {
			((MiSelectableControl)control).paste();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final MiOpt<? extends Object> activeFocusControl = getActiveFocusControl();
		// An empty clipboard disables the command before the focus control is inspected.
		if (getClipboardSize(TextTransfer.getInstance()) > 0 && activeFocusControl.isDefined() && activeFocusControl.get() instanceof MiSelectableControl) {
			final MiSelectableControl control = (MiSelectableControl)activeFocusControl.get();
			return control.isPasteEnabled();
		}
		return false;
	}
}
