package com.zalralix.client.workspace.state;

import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;
import com.zalralix.util.MiText;

/**
 * This interface is implemented once per window, so there could be multiple
 * representations of the same workspace model in difference windows.
 * <p>
 * If the window is already open, there is no reason to create it a second time. The preferable approach is to inform the window to show
 * the specific workspace. The interface with callbacks thus needs to support that the workspace state is initially not present and there
 * is a need to create it, but also support the scenario where workspace state is present but the focus of the workspace is wanted in the
 * window.
 */
public interface MiWorkspaceState4Window {

	/**
	 * Supplied by the window that hosts the workspace. It gives the state the metadata qualifier,
	 * window focus and title, and turns workspace links into client links.
	 */
	public interface MiCallBack extends MiMetadataQualifierProvider {

		MiMetadataQualifier getMetadataQualifier();

		void requestFocus(MiFocusReconciler focusReconciler);

		boolean hasFocus();

		MiText getTitle();

		void activateWorkspace();

		MiClientLink getLink(MiWorkspaceLink workspaceLink);
	}

	/**
	 * Per-window view of the workspace; the same model may have several of these, one for each
	 * window.
	 */
	boolean isDirty();

	boolean isWaiting();

	boolean isFocusChangeAllowed();

	MiWorkspaceState4Gui getWorkspaceState4Gui();

	void submitCurrentDirtyPane();

	void close();

	/**
	 * Used to coordinate focus between this workspace and its window.
	 */
	MiFocusReconciler getFocusReconciler();

}
