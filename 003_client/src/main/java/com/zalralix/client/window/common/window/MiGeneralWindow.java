/*
 * Contract for a window owning workspaces that are added, removed, listed and looked up by id,
 * with its own id and base title. MiCallback lets one listener hear of additions, removals and
 * replacements.
 */
package com.zalralix.client.window.common.window;

import com.zalralix.client.window.common.windowworkspace.MiGeneralWindowWorkspace;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

public interface MiGeneralWindow<WW extends MiGeneralWindowWorkspace> {

	public interface MiCallback<WW extends MiGeneralWindowWorkspace> {

		void windowWorkspaceAdded(WW theWW);

		void windowWorkspaceRemoved(WW theWW);

		/**
		 * In McGeneralWindow oldWW may be null.
		 */
		void windowWorkspaceReplace(WW oldWW, WW newWW);
	}

	MiIdentifier getId();

	MiText getBaseTitle();

	void addWindowWorkspace(WW workspace);

	void removeWindowWorkspace(WW workspace);

	MiList<WW> getWindowWorkspaces();

	boolean isEmpty();

	MiOpt<WW> lookup(MiIdentifier windowWorkspaceId);

}
