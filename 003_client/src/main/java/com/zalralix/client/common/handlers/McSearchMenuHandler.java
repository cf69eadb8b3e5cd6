package com.zalralix.client.common.handlers;

import com.zalralix.client.common.preferences.McSearchPreferencePage;
import com.zalralix.client.window.gui.local.menu.MiZalralixMenuGui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Toggles the menu search field in every open view that adapts to MiZalralixMenuGui, across all
 * pages of the active window.
 */
public class McSearchMenuHandler extends McAbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		if(window != null) {

			// Toggle the menu search field in every view which supports the interface "MiZalralixMenuGui"
			for(final IWorkbenchPage page : window.getPages()) {
				for(final IViewReference viewReference : page.getViewReferences()) {
					// Passing false returns only views already created, so views that were never
					// opened are skipped.
					final IWorkbenchPart part = viewReference.getPart(false);
					final MiOpt<MiZalralixMenuGui> adapterOpt = McTypeSafeAdapter.getAdapter(MiZalralixMenuGui.class, part);
					if(adapterOpt.isDefined()) {
						adapterOpt.get().toggleMenuSearchField();
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Disabled while the menu search preference is on, and enabled only when it is off.
		if(McSearchPreferencePage.showMenuSearch()) {
			return false;
		}
		return true;
	}

}
