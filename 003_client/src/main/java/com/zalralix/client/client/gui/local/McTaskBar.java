/*
 * Drives the client window's entry in the operating system taskbar. It rebuilds the entry's pop-up
 * menu from the client GUI's menu structure and shows either a count badge or, while test-system
 * mode is on, a fixed test text. Every operation looks the taskbar item up afresh and does nothing
 * when the platform offers no taskbar. The constructor registers a callback with the test-system
 * mode handler that reapplies the test text.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.client.common.gui.McTestSystemModeHandler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;

public final class McTaskBar {

	/********************/
	/*** Constructors ***/
	/********************/

	private final McClientGui clientGui;

	private McTaskBar(final McClientGui clientGui) {
		this.clientGui = clientGui;
		// Registering here means every instance made through create reacts to test-system mode,
		// and the handler keeps a reference to this object through the callback.
		McTestSystemModeHandler.INSTANCE.addBehavior(this.getTestSystemBehavior());
	}

	static MiOpt<McTaskBar> create(final McClientGui clientGui) {
		return McOpt.opt(new McTaskBar(clientGui));
	}

	/************************/
	/*** Methods: package ***/
	/************************/

	void updateTaskbarMenu() {
		final MiOpt<TaskItem> taskBarItem = this.getTaskBarItem();
		if(taskBarItem.isDefined()) {
			// The previous menu is disposed before a new one is built, so repeated rebuilds
			// replace menus instead of piling them up.
			final Menu oldTaskbarMenu = taskBarItem.get().getMenu();
			if(oldTaskbarMenu != null) {
				oldTaskbarMenu.dispose();
			}
			final Menu taskbarMenu = new Menu(this.clientGui.getShell(), SWT.POP_UP);
			this.clientGui.buildMenuStructure(taskbarMenu);
			taskBarItem.get().setMenu(taskbarMenu);
			// If the item did not keep the new menu, nothing else owns it, so it is disposed here.
			if(taskBarItem.get().getMenu() != taskbarMenu) {
				taskbarMenu.dispose();
			}
		}
	}

	void setTaskbarOverlay(final int count) {
		final MiOpt<TaskItem> taskItem = this.getTaskBarItem();
		if(taskItem.isDefined()) {
			// Example: 0 or a negative count gives an empty string, which clears the badge; 7
			// gives "7"; 150 gives "99+".
			final String overlay = count < 1 ? "" : count > 99 ? "99+" : new StringBuilder().append(count).toString();
			// Test-system mode overrides the count, so the computed text is ignored while it is
			// enabled.
			if(McTestSystemModeHandler.INSTANCE.isTestSystemModeEnabled()) {
				taskItem.get().setOverlayText(McClientText.taskBarTestOverlayText().asString());
			}
			else {
				taskItem.get().setOverlayText(overlay);
			}
		}
	}

	/************************/
	/*** Methods: private ***/
	/************************/

	private MiOpt<TaskItem> getTaskBarItem() {
		// Display.getCurrent() is null off the UI thread, so this and its callers must run on the
		// SWT UI thread; a null taskbar means the platform has none.
		final TaskBar bar = Display.getCurrent().getSystemTaskBar();
		if(bar == null) {
			return McOpt.none();
		}
		TaskItem taskItem = bar.getItem(this.clientGui.getShell());
		if(taskItem == null) {
			// Falls back to the application-wide item when the shell has no item of its own.
			taskItem = bar.getItem(null);
		}
		return McOpt.opt(taskItem);
	}

	private Runnable getTestSystemBehavior() {
		return new Runnable() {
			@Override
			public void run() {
				final MiOpt<TaskItem> taskBarItem = McTaskBar.this.getTaskBarItem();
				if(taskBarItem.isDefined()) {
					final TaskItem taskItem = taskBarItem.get();
					// The callback can fire after the item is gone, so a disposed item is skipped.
					if(!taskItem.isDisposed()) {
						taskItem.setOverlayText(McClientText.taskBarTestOverlayText().asString());
					}
				}
			}
		};
	}

}
