/*
 * Opens an error dialog over a shell chosen by McDialogShellManager, with the client's restart
 * callback, and disposes any shell created for it in the finally block, even if opening fails.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.api.messages.MiMsg;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.jface.window.IShellProvider;

public class McErrorDialogHandler {
	public static void showNonBlockingError(
		final MiOpt<IShellProvider> shellProvider,
		final MiMsg message,
		final MiText title,
		final MiOpt<? extends Throwable> exception) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			McErrorDialog.openError(
				shellManager.getShell(),
				title.isDefined() ? title : McClientText.errorDialogTitle(),
				message.asText(),
				message.getId(),
				exception.getElse(null),
				false,
				true,
				McClientRestartCallback.getInstance());
		} finally {
			shellManager.dispose();
		}
	}
}
