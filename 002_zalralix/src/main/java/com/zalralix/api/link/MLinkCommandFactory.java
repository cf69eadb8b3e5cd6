/*
 * Declares how link commands are obtained: for a dialog field or variable in a named environment,
 * for a related window in a chain, for hyperlinks by field or by name, plus the link opener.
 */
package com.zalralix.api.link;

import com.zalralix.api.tagparser.dialogspec.MDSFieldOrVariable;
import com.zalralix.client.link.MJHyperlinkCommand;
import com.zalralix.client.link.MLinkOpener;

public interface MLinkCommandFactory {
	MLinkCommand createLinkDialogCommand(MDSFieldOrVariable field, MNamedEnvironment env);

	MLinkCommand createRelatedWindowCommand(String windowName, String chainName, boolean autoOpen, MRelatedWindowList relatedWindowList);

	MLinkCommand createHyperlinkCommand(MDSFieldOrVariable field, MNamedEnvironment env);

	MJHyperlinkCommand createHyperlinkCommandTyped(String linkName);

	MLinkOpener getLinkOpener();
}
