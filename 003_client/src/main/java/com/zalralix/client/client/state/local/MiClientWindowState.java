/*
 * Joins a window state's callback with the GUI-facing client window, adding the window's id, which
 * McClientState uses as its map key, and its window state.
 */
package com.zalralix.client.client.state.local;

import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.util.MiIdentifier;

public interface MiClientWindowState extends MiWindowState4Client.MiCallback, MiClientState4Gui.MiClientWindow {
	MiIdentifier getWindowId(); // MUST be unique across windows
	MiWindowState4Client getWindowState();
}
