/*
 * Declares what a workspace window needs from its GUI: set-up against a workbench page, taking
 * over from an earlier GUI, one close callback, dirty-state queries, and blocking and releasing
 * requests around a server round trip. It also extends an observation contract and a focus-request
 * contract, and exposes the RESPONSE_HANDLED change id as a shared constant. The implementations
 * shown are either editor-hosted or view-hosted, which isEditor reports.
 */
package com.zalralix.client.workspace.gui;

import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.dispose.MiDisposeNotifier;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adds GUI related operations that modify the state of the workspace.
 */
public interface MiWorkspaceGui4Window extends MiObserved, MiFocusRequestable {

	public static final McSimpleChangeId RESPONSE_HANDLED = new McSimpleChangeId("ResponseHandled.");

	// Interface

	public boolean initialize(IWorkbenchPage workbenchPage);

	public void replacesWorkspaceGui(MiWorkspaceGui4Window oldWorkspaceGui);

	/**
	 * In the placeholder implementation a later call replaces the earlier callback, and
	 * removeCallback resets it.
	 */
	public void setCallback(MiCallback callback);

	public void removeCallback();

	public MiOpt<? extends IWorkbenchPart> getWorkbenchPart();

	public Composite getMainComposite();

	public boolean isDirty();

	public MiOpt<MiIdentifier> getIdForDirtyPane();

	public void waitForServerResponse();

	public void blockRequest();

	public void releaseRequest();

	public void closeWorkspacePart();

	public MiIdentifier getId();

	public void visibilityChanged(boolean visible);

	public boolean isEditor();

	public boolean isRequestInProgress();

	// Interfaces

	public interface MiCallback extends MiDisposeNotifier {
		/**
		 * The implementations shown call this from closeWorkspace when a callback is set.
		 */
		void workspaceClosed();
	}
}
