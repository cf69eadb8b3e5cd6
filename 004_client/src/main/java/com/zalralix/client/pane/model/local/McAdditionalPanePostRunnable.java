/*
 * Holds a pane model plus eight arguments for an additional pane request. When the request runner
 * invokes run, it hands all eight, unchanged and in the captured order, to that model's
 * doAdditionalPaneRequest.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.MiPluginId;

import jaxb.mwsl.structure.XeComponentType;

/* This runnable exists specifically to call doAdditionalPaneRequest. */
final class McAdditionalPanePostRunnable implements MiRequestRunner.MiRunnable {

	// === Methods ======================================================================================

	@Override
	public String toString() {
		// Returns a fixed label that does not depend on the captured arguments, so every instance
		// prints the same text.
		return "Additional pane";
	}

	@Override
	public void run() {
		// The arguments come from final fields, so the call uses exactly what the constructor
		// received, however late run executes. Running it twice calls doAdditionalPaneRequest
		// twice.
		paneModel.doAdditionalPaneRequest(panePluginId, paneType, paneName, panePerspectiveName, layoutFileName, viewName, launchHandler, launchType);
	}

	// === Privates =====================================================================================

	private final McPaneModelZalralix paneModel;
	/**
	 * All fields are final and set once in the constructor, and the object carries no other state.
	 */
	private final MiPluginId panePluginId;
	private final XeComponentType paneType;
	private final MiKey paneName;
	private final MiContainerPaneName panePerspectiveName;
	private final MiLayoutName layoutFileName;
	private final MiLayoutView viewName;
	private final MiPaneModel4Workspace.MiLaunchHandler launchHandler;
	private final MeLaunchType launchType;

	// === Lifecycle ====================================================================================

	McAdditionalPanePostRunnable(McPaneModelZalralix paneModel, MiPluginId panePluginId, XeComponentType paneType, MiKey paneName, MiContainerPaneName panePerspectiveName,
			MiLayoutName layoutFileName, MiLayoutView viewName, MiPaneModel4Workspace.MiLaunchHandler launchHandler, MeLaunchType launchType) {
		// Each argument is stored as given, without checks, so a null would only reach
		// doAdditionalPaneRequest when run executes.
		this.paneModel = paneModel;
		this.panePluginId = panePluginId;
		this.paneType = paneType;
		this.paneName = paneName;
		this.panePerspectiveName = panePerspectiveName;
		this.layoutFileName = layoutFileName;
		this.viewName = viewName;
		this.launchHandler = launchHandler;
		this.launchType = launchType;
	}
}
