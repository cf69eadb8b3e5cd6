/*
 * Turns a key that holds a pane reference path into a parsed path object.
 */
package com.zalralix.client.workspace.model.local.model.path;

import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.util.MiKey;

public interface MiPaneReferencePathParser {
	MiPaneModel4Workspace.MiPaneReferencePath parse(final MiKey paneReferencePath);
}
