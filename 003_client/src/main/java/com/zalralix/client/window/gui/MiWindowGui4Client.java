/*
 * Client-side window GUI: title, open and pre-close notifications, closing all workspaces, plus
 * actions.
 */
package com.zalralix.client.window.gui;

import com.zalralix.client.common.action.MiActionProvider;
import com.zalralix.util.MiText;

public interface MiWindowGui4Client extends MiActionProvider {

	MiText getTitle();

	void windowOpened();

	void preWindowClose();

	void closeAllWorkspaces();
}
