/*
 * Common contract for the workspace editor and view: each exposes its workspace GUI, switches it
 * from a new input and accepts an icon change.
 */
package com.zalralix.client.workspace.gui.local.rcp;

import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.workspace.gui.local.MiWorkspaceGui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

public interface MiWorkbenchWorkspacePart extends MiZalralixWorkbenchPart {

	String PROPERTY_BUSY_PART = "part.busy";

	MiWorkspaceGui getWorkspaceGui();

	void setWorkspaceGui(IEditorInput input);

	void setPartIcon(Image icon);
}
