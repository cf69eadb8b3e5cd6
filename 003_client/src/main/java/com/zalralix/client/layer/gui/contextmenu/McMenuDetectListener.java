package com.zalralix.client.layer.gui.contextmenu;

import com.zalralix.client.common.selection.MiWorkspaceSelection;
import com.zalralix.ui.selection.MiSelectableControl;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiMenuContributingWidget;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Menu detect listener responsible for 1) making sure the active data control is updated and 2) presents the right context menu.
 */
public class McMenuDetectListener implements MenuDetectListener {

	// ----------------------------------------------------------------
	// FIELDS

	private final MiOpt<McGuiMenuManager> menuManager;

	// ----------------------------------------------------------------
	// CONSTRUCTION

	public McMenuDetectListener(MiOpt<McGuiMenuManager> aMenuManager) {
		menuManager = aMenuManager;
	}

	// ----------------------------------------------------------------
	// LISTENER IMPLEMENTATION

	@Override
	public void menuDetected(final MenuDetectEvent aEvent) {
		// Events already cancelled by an earlier listener are ignored.
		if( aEvent.doit ) {
			final Control source = (Control)aEvent.getSource();
			// Controls that carry their own menu keep it. The selection is updated before the menu
			// is created so the factory sees the clicked control.
			if( menuManager.isDefined() && (source != null) && (source.getMenu() == null) ) {
				updateSelection(source);
				final Menu menu = menuManager.get().createContextMenu(source);

				if( source instanceof MiMenuContributingWidget ) {
					// This must run before setVisible, which fills the menu.
					// McContributionItemFromWidget.fill reads this widget and point.
					McContributionItemFromWidget.setSource((MiMenuContributingWidget)source, new Point(aEvent.x, aEvent.y));
				}
				menu.setVisible(true);
				menu.setLocation(getMenuLocation(aEvent));
			}
			// The edit commands are refreshed for every event not cancelled, even when no menu was
			// shown here.
			updateCommandsUiElements();
		}
	}

	private void updateSelection(final Control aSource) {
		final ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		final ISelection selection = selectionService.getSelection();
		if( selection instanceof MiWorkspaceSelection ) {
			final MiWorkspaceSelection wsSelection = (MiWorkspaceSelection)selection;
			if( aSource instanceof MiSelectableControl ) {
				wsSelection.setSelectedControl((MiSelectableControl)aSource);
			} else {
				// A non-selectable source clears the selected control, so no cut, copy or paste
				// items are contributed.
				wsSelection.setSelectedControl(null);
			}
		}
	}

	/**
	 * Returns the display location at which the context menu is placed.
	 *
	 * @param aEvent the menu detect event
	 * @return location of the context menu in display coordinates
	 */
	private static Point getMenuLocation(final MenuDetectEvent aEvent) {
		// If the cursor lies outside a composite source, as can happen with a keyboard-triggered
		// menu, the menu opens at the centre of its client area. Example: a client area of (0, 0,
		// 200, 100) places it at the display point of (100, 50).
		final Control source = (Control)aEvent.getSource();
		// Start from the location given by the event
		final Point menuLocation = new Point(aEvent.x, aEvent.y);

		// Cursor position relative to the source control
		final Point cursorLocation = source.toControl(source.getDisplay().getCursorLocation());

		// Bounds of the source, relative to its parent
		final Rectangle bounds = source.getBounds();

		// Shift the cursor position into the coordinate system of the bounds
		cursorLocation.x += bounds.x;
		// bounds is relative to the parent, so the cursor is shifted by the bounds origin before
		// the contains test. Example: bounds (10, 20, 50, 30) with the cursor at (5, 5) in the
		// control gives (15, 25), which is inside.
		cursorLocation.y += bounds.y;

		// if source is a composite and the cursor is not on top of source
		if( !bounds.contains(cursorLocation) && (source instanceof Composite) ) {

			// move top menu location to center of control
			final Rectangle clientArea = ((Composite)source).getClientArea();
			final Point midControl = source.toDisplay(clientArea.x + (clientArea.width / 2), clientArea.y + (clientArea.height / 2));
			menuLocation.x = midControl.x;
			menuLocation.y = midControl.y;
		}
		return menuLocation;
	}

	private static void updateCommandsUiElements() {
		final ICommandService cmdSrv = PlatformUI.getWorkbench().getService(ICommandService.class);
		cmdSrv.refreshElements("org.eclipse.ui.edit.cut", null);
		cmdSrv.refreshElements("org.eclipse.ui.edit.copy", null);
		cmdSrv.refreshElements("org.eclipse.ui.edit.paste", null);
		cmdSrv.refreshElements("org.eclipse.ui.edit.undo", null);
		cmdSrv.refreshElements("org.eclipse.ui.edit.redo", null);
	}

}
