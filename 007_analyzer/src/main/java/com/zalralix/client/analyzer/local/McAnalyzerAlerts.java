/*
 * Shows analyzer warnings and errors as OK-only message dialogs with an empty detail text. Each
 * call picks the shell provider given at construction or, if none was given, the workbench's modal
 * dialog shell provider. It then queues the dialog with asyncExec on the default display, so the
 * caller returns at once and the dialog opens later on the UI thread.
 */
package com.zalralix.client.analyzer.local;

import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class McAnalyzerAlerts implements McAnalyzerUtil.MiAnalyzerAlerts {

	private final MiOpt<IShellProvider> shellProvider;

	public McAnalyzerAlerts() {
		shellProvider = McOpt.none();
	}

	public McAnalyzerAlerts(final MiOpt<IShellProvider> shellProvider) {
		this.shellProvider = shellProvider;
	}

	@Override
	public void showWarning(final MiText text)
	{
		showWarningOrError(text, MessageDialog.WARNING);
	}

@Override
	public void showError(final MiText text)
	{
		showWarningOrError(text, MessageDialog.ERROR);
	}

	private void showWarningOrError(final MiText text, final int dialogImageType) {
		final MiOpt<IShellProvider> shellProviderToUse;
		if (shellProvider.isDefined()) {
			shellProviderToUse = shellProvider;
		}
		else {
			// Looked up on the calling thread at each call, not inside the runnable.
			shellProviderToUse = McOpt.opt(PlatformUI.getWorkbench().getModalDialogShellProvider());
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				McMessageDialog.showOkDialog(shellProviderToUse, text, McText.empty(), dialogImageType, false);
			}
		});
	}

}
