/*
 * A pane selection holds the selected pane and an optional nested field selection. It also has
 * operations that add field or pane context help and return the help context that results.
 */
package com.zalralix.client.common.selection;

import com.zalralix.client.common.help.MiHelpContext;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiDeque;

public interface MiPaneSelection {

	MiPaneState4Workspace getSelectedPane();

	MiOpt<MiFieldSelection> getFieldSelection();

	void addFieldContextHelp(MiKey paneContextId);

	void addPaneContextHelp(MiDeque<MiKey> path);

	MiHelpContext getHelpContext();

}
