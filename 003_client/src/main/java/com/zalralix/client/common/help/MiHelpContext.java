/*
 * Eclipse help context that can be built up from field, pane and workspace ids, plus a default id.
 */
package com.zalralix.client.common.help;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiDeque;

import org.eclipse.help.IContext3;

public interface MiHelpContext extends IContext3 {

	public void addFieldHelp(MiKey paneContextId, String fName);

	public void addPaneHelp(MiDeque<MiKey> contextIds);

	public void addWorkspaceHelp(String wsName);

	public void addDefaultContext(String contextId);

}
