/*
 * Chooses a parent shell for a dialog and remembers whether it created that shell, so dispose
 * destroys only a shell it made. The order of preference is the provider's shell, then the
 * display's active shell, then a new top-level Shell. The provider helper wraps an existing shell
 * so later dialogs reuse it.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class McDialogShellManager {
	private final Shell shell;
	/**
	 * This is true only when the constructor had to create the shell.
	 */
	private final boolean isDedicated;

	public McDialogShellManager(final MiOpt<IShellProvider> shellProvider) {
		final MiOpt<Shell> optShell = this.getShell(shellProvider);
		if (optShell.isDefined()) {
			final Shell providedShell = optShell.get();
			// A defined optional that holds null is treated like an absent provider.
			if (providedShell != null) {
				this.shell = providedShell;
				this.isDedicated = false;
				return;
			}
		}
		final Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if (activeShell != null) {
			this.shell = activeShell;
			this.isDedicated = false;
		} else {
			this.shell = new Shell();
			this.isDedicated = true;
		}
	}

	private MiOpt<Shell> getShell(final MiOpt<IShellProvider> shellProvider) {
		if (shellProvider.isDefined()) {
			try {
				// An SWTException from the provider, such as one for a disposed widget, is treated
				// as having no shell.
				return McOpt.<Shell> opt(shellProvider.get().getShell());
			} catch (final SWTException e) {
				/* no-op */
			}
		}
		return McOpt.none();
	}

	public void dispose() {
		if (this.isDedicated) {
			this.shell.dispose();
		}
	}

	public Shell getShell() {
		return this.shell;
	}

	/**
	 * Walks up the parent chain to the shell with no parent; the result is null only if the
	 * managed shell is null.
	 */
	public Shell getTopLevelShell() {
		Shell aShell = this.shell;
		while (aShell != null) {
			if (aShell.getParent() == null) {
				break;
			}
			aShell = (Shell) aShell.getParent();
		}
		return aShell;
	}

	public static MiOpt<IShellProvider> provider(final Shell shell) {
		return McOpt.<IShellProvider> opt(new McSameShellProvider(shell));
	}
}
