package com.zalralix.client.layer.gui.messagedialog;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the shell of the given control (a shell provides itself), read on every call.
 */
public final class McSameShellProvider implements IShellProvider {

	private final Control control;

	public McSameShellProvider(final Control control) {
		this.control = control;
	}

	@Override
	public Shell getShell() {
		return this.control.getShell();
	}
}
