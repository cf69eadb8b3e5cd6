package com.zalralix.client.window.gui.local.gui;

import com.zalralix.client.window.gui.MiWindowGui4Client;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The gui of a client window, as its workspaces see it.
 */
public interface MiWindowGui extends MiWindowGui4Client {

	IWorkbenchWindow getWorkbenchWindow();
}
