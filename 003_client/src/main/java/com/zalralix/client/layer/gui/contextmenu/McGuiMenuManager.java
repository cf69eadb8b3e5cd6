package com.zalralix.client.layer.gui.contextmenu;

import com.zalralix.util.McOpt;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.swt.IFocusService;

/**
 * This is a gui-based menu manager used for handling context menu items based dynamically on the active control.
 *
 * We achieve this by "recursively" registering this menu manager for all the composites that are part of the same UI structure.
 *
 */

public class McGuiMenuManager extends MenuManager {

	/**
	 * The menu is emptied before each show, so the contribution factories rebuild it for the
	 * control that is active at that moment.
	 */
	public McGuiMenuManager() {
		// Make sure before the menu gets shown, any previous content is removed.
		setRemoveAllWhenShown(true);
	}

	public void refreshItems() {
		final ICommandService cmdSrv = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Undo and redo are refreshed by id even when they are not among the current items.
		cmdSrv.refreshElements("org.eclipse.ui.edit.undo", null);
		cmdSrv.refreshElements("org.eclipse.ui.edit.redo", null);

		for(final IContributionItem item: getItems()) {
			// Items without an id are skipped, because refreshElements needs a command id.
			if( item.getId() != null ) {
				cmdSrv.refreshElements(item.getId(), null);
			}
		}
	}

	/**
	 * This method registers this menu manager on the given composite and, recursively, on all its child composites.
	 *
	 * @param aParentControl the composite to which the menu manager and the menu listener attaches.
	 */

	public void applyContextMenu(final Composite aParentControl) {
		// Keyboard context menu support.
		final IFocusService fs = PlatformUI.getWorkbench().getService(IFocusService.class);
		// The class name plus hash code gives each composite its own tracker id. Two composites of
		// one class with equal hash codes would share an id.
		final String id = aParentControl.getClass().getName() + " " + aParentControl.hashCode();
		fs.addFocusTracker(aParentControl, id);

		// Each composite gets its own listener. The listener is removed when that composite is
		// disposed.
		final McMenuDetectListener listener = new McMenuDetectListener(McOpt.opt(this)); // menuManager is now non null
		aParentControl.addMenuDetectListener(listener);

		aParentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if( listener != null ) {
					aParentControl.removeMenuDetectListener(listener);
				}
			}
		});

		// Only Composite children are visited. Plain controls get no listener of their own.
		for(final Control childControl: aParentControl.getChildren()) {
			if( childControl instanceof Composite ) {
				applyContextMenu((Composite)childControl);
			}
		}
	}
}
