/*
 * Keeps the client-side state: one window state per client window of the model, held in a map
 * keyed by a generated window id, while GUI requests are passed on to the model. The constructor
 * registers itself with the model and then builds window states for the windows the model already
 * has; later windows arrive through windowCreated. The GUI registers one callback, which hears of
 * each window created after registration and receives callback handling, focus application and
 * content summaries. Window states reach back through MiClientState for focus and link building.
 */
package com.zalralix.client.client.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.rmi.RemoteException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McClientState implements MiClientState4Gui, MiClientState4Main, MiClientState, MiClientModel4State.MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McClientState.class);

	private final MiClientModel4State clientModelInterface;
	/**
	 * Keyed by the id each window state generates for itself in its constructor.
	 */
	private final MiMap<MiIdentifier, MiClientWindowState> windows = McTypeSafe.createHashMap();
	/**
	 * Only one GUI callback is held; registering again replaces the previous one.
	 */
	private MiClientState4Gui.MiCallback guiCallback = null;
	/**
	 * Id of the window most recently created; closeActiveWorkspace uses it when it is given no
	 * window id.
	 */
	private MiIdentifier latestCreatedWindowId = null; // Todo: Would think this should NEVER be null ....

	public McClientState(MiClientModel4State clientModelInterface) {
		this.clientModelInterface = clientModelInterface;
		// Registering first means windows the model announces from here on reach windowCreated.
		clientModelInterface.registerCallback(this);
		createWindowsFromModel();
	}

	@Override
	public MiList<MiClientState4Gui.MiClientWindow> getClientWindowStates() {
		// Returns a new list, so callers changing it leave the map untouched.
		MiList<MiClientState4Gui.MiClientWindow> windowStateFactories = McTypeSafe.createArrayList();
		for (MiClientWindowState window : windows.values()) {
			windowStateFactories.add(window);
		}
		return windowStateFactories;
	}

	@Override
	public void openWindow(MiKey windowName) {
		clientModelInterface.openWindow(windowName);
	}

	@Override
	public void openWindowLink(MiWindowLink windowLink) {
		clientModelInterface.openWindowLink(windowLink);
	}

	@Override
	public MiWrap<MiClientState4Gui> getClientState4Gui() {
		return new McWrap<MiClientState4Gui>(this);
	}

	private void createWindowsFromModel() {
		List<MiClientModel4State.MiClientWindow> clientWindowModels = clientModelInterface.getClientWindowModels();
		for (MiClientModel4State.MiClientWindow clientWindowModel : clientWindowModels) {
			createWindow(clientWindowModel);
		}
	}

	private void createWindow(MiClientModel4State.MiClientWindow clientWindowModel) {
		MiClientWindowState clientWindowState = new McClientWindowState(clientWindowModel, this);
		MiIdentifier windowId = clientWindowState.getWindowId();
		windows.put(windowId, clientWindowState);
		// The last window put wins: after creating windows A then B this holds B's id.
		latestCreatedWindowId = windowId;
		// inform callback that a new window is created
		if (guiCallback != null) {
			guiCallback.windowCreated(clientWindowState);
		}
	}

	// called from GUI layer
	@Override
	public void registerCallback(MiClientState4Gui.MiCallback callback) {
		guiCallback = callback;
	}

	@Override
	public void windowCreated(MiClientModel4State.MiClientWindow clientWindowModel) {
		createWindow(clientWindowModel);
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return guiCallback.handleCallback(callback);
	}

	@Override
	public void closeActiveWorkspace(MiIdentifier currentWindowId) {
		// A null id falls back to the most recently created window.
		if (currentWindowId != null) {
			windows.getTS(currentWindowId).getWindowState().closeActiveWorkspace();
		} else {
			windows.getTS(latestCreatedWindowId).getWindowState().closeActiveWorkspace();
		}
	}

	@Override
	public void closeClient() {
		clientModelInterface.closeClient();
	}

	@Override
	public boolean isDirty() {
		// True as soon as any one window reports dirty; false when there are no windows.
		for (MiClientWindowState window : windows.values()) {
			if(window.getWindowState().isDirty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isWaitingForResponse() {
		return clientModelInterface.isWaitingForResponse();
	}

	@Override
	public void closeAllWindows() {
		for (MiClientWindowState window : windows.values()) {
			window.getWindowState().close();
		}
	}

	@Override
	public void clearRequestRunnerQueue() {
		clientModelInterface.clearRequestRunnerQueue();
	}

	@Override
	public void requestFocusFor(MiFocusReconciler reqWindowFocusReconciler) {
		// Focus is applied at the GUI level first, then the requesting window's reconciler runs.
		guiCallback.applyFocus(true);
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Start execution of focus reconcilers.");
		}
		reqWindowFocusReconciler.reconcileFocusApply(true);
	}

	@Override
	public void contributeContentSummary(MiContentSummary contentSummary) {
		guiCallback.contributeContentSummary(contentSummary);
	}

	@Override
	public MiClientLink getLink(MiWindowLink windowLink) {
		// The link combines the window link with the host and port of the model's current server
		// connection.
		McClientLink.Builder builder = new McClientLink.Builder(windowLink);
		McServerConnectionInfo connectionInfo = clientModelInterface.getServerConnectionInfo();
		builder.setHost(connectionInfo.getServerAddress().asString());
		builder.setPort(connectionInfo.getServerPort());
		return builder.build();
	}
}
