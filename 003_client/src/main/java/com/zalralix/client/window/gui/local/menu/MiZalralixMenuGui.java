package com.zalralix.client.window.gui.local.menu;

import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.gui.MiZalralixWorkbenchPart;
import com.zalralix.client.window.state.MiWindowState4Gui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Basic component that can populate a menu bar
 */
@SuppressWarnings("javadoc")
public interface MiZalralixMenuGui extends MiZalralixWorkbenchPart, IContextProvider, MiCommonFocusGuiCallback {

	public void setWindowState(MiWindowState4Gui windowState);
	
	public void updateMenu();
	
	public void updateMenuStructure();
	
	/**
	 * Overload of updateMenuStructure that takes the viewer filter to use.
	 */
	public void updateMenuStructure(ViewerFilter filter);
	
	/**
	 * Toggle flips the search field's visibility; show and hide set it explicitly.
	 */
	public void toggleMenuSearchField();
	
	public void showMenuSearchField();
	
	public void hideMenuSearchField();

	/**
	 * Expands the tree that is linked to the filter
	 * @return the status of the expansion
	 */
	public IStatus expandMenuFilterTree(IProgressMonitor progressMonitor);
	
}
