package com.zalralix.client.window.gui.local.rcp;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewLayout;

/**
 * The perspective used for the ZalralixWindowPart
 */
public class McWorkspacePerspective implements IPerspectiveFactory {

	private final static String MENU_ID = "com.zalralix.client.view.menu.pshelf";
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The menu view sits left of the editor area with a 0.2 share of the space and cannot be
		// closed.
		layout.addView(MENU_ID, IPageLayout.LEFT, 0.2f, layout.getEditorArea());
		layout.getViewLayout(MENU_ID).setCloseable(false);
		//this is the folder used by the workspaceparts (MiWorkspacePartForWindowPart)
		IPlaceholderFolderLayout bottomLeft = layout.createPlaceholderFolder("bottomLeft", IPageLayout.BOTTOM, 0.5f, MENU_ID);
		// The wildcard accepts any secondary id of the workspace part view, so one folder holds
		// every workspace part.
		bottomLeft.addPlaceholder("com.zalralix.client.view:*");
		// Eclipse 4 has no view layout for a view that is only a placeholder yet
		IViewLayout workspaceViewLayout = layout.getViewLayout("com.zalralix.client.view");
		if (workspaceViewLayout != null) {
			workspaceViewLayout.setCloseable(false);
		}
	}

}
