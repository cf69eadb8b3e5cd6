/*
 * Holds the state for one client window: the model's window, a window state made by the main
 * factory's window state factory, and a freshly generated id. It serves as the model window's
 * state callback and as the window state's callback, passing show to a GUI callback when one is
 * registered and sending focus requests and link building up to the owning client state.
 */
package com.zalralix.client.client.state.local;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McWrapFW;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;
import com.zalralix.util.MiWrapFW;

public class McClientWindowState implements MiClientWindowState, MiClientModel4State.MiClientWindow.MiCallback {

	/**
	 * Field initializers run before the constructor body, so the factory is ready when
	 * createWindowState is called.
	 */
	private final MiWindowStateFactory windowStateFactory = McMainFactory.getInstance().getWindowStateFactory();

	private final MiWindowState4Client windowState; // NB: MUST be set in constructor (from clientWindowModel)
	private final MiIdentifier windowId; // NB: MUST be set in constructor (MUST be unique across windows)
	private final MiClientState clientState; // NB: MUST be set in constructor
	private MiClientState4Gui.MiClientWindow.MiCallback guiCallback = null;
	private final MiClientModel4State.MiClientWindow clientWindowModel;

	public McClientWindowState(MiClientModel4State.MiClientWindow clientWindowModel, MiClientState clientState) {
		this.clientWindowModel = clientWindowModel;
		// Registered before the window state is built, so the model window can reach this object
		// from here on.
		clientWindowModel.registerStateCallback(this);
		// This object is handed to the new window state as its callback.
		this.windowState = windowStateFactory.createWindowState(clientWindowModel.getWindowModel4State(), this);
		// A new identifier per window; McClientState uses it as its map key.
		this.windowId = new McIdentifier();
		this.clientState = clientState;
	}

	@Override
	public MiIdentifier getWindowId() {
		return windowId;
	}

	@Override
	public MiWindowState4Client getWindowState() {
		return windowState;
	}

	@Override
	public MiWrapFW<MiWindowState4Gui, MiFrameworkData> getWindowState4Gui() {
		// Framework data is read from the model on every call and paired with the wrapped GUI view
		// of the window state.
		MiFrameworkData framework = clientWindowModel.getFrameworkData();
		MiWrap<MiWindowState4Gui> windowState4GuiWrapped = windowState.getWindowState4Gui();
		return new McWrapFW<MiWindowState4Gui, MiFrameworkData>(windowState4GuiWrapped, framework);
	}

	@Override
	public void registerGuiCallback(MiClientState4Gui.MiClientWindow.MiCallback callback) {
		guiCallback  = callback;
	}

	@Override
	public void show() {
		// A show request is dropped when no GUI callback has been registered yet.
		if (guiCallback != null) {
			guiCallback.show();
		}
	}

	@Override
	public void requestFocus(MiFocusReconciler reqWindowFocusReconciler) {
		clientState.requestFocusFor(reqWindowFocusReconciler);
	}

	@Override
	public MiClientLink getLink(MiWindowLink windowLink) {
		return clientState.getLink(windowLink);
	}
}
