/*
 * Declares what the GUI layer can do with the client state: list client windows, open windows by
 * name or link, close a workspace, all windows or the whole client, ask whether anything is dirty
 * or awaiting a response, and register a callback. Each client window pairs its window state with
 * framework data and takes its own show callback. The client-level callback hears of new windows
 * and content summaries.
 */
package com.zalralix.client.client.state;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.typesafe.MiList;

public interface MiClientState4Gui {

	MiList<MiClientWindow> getClientWindowStates();
	void openWindow(MiKey name);
	void openWindowLink(MiWindowLink windowLink);
	void registerCallback(MiCallback callback);
	void closeActiveWorkspace(MiIdentifier currentWindowId);
	void closeClient();
	boolean isDirty();
	boolean isWaitingForResponse();
	void closeAllWindows();
	void clearRequestRunnerQueue();

	public static interface MiClientWindow {
		MiWrapFW<MiWindowState4Gui, MiFrameworkData> getWindowState4Gui();
		void registerGuiCallback(MiCallback callback);
		public static interface MiCallback {
			void show();
		}
	}

	public static interface MiCallback extends MiCallbackHandler, MiCommonFocusGuiCallback {
		void windowCreated(MiClientWindow clientWindowstate);
		void contributeContentSummary(MiContentSummary summary);
	}
}
