/*
 * Places the client in the platform's system tray, if there is one, with an icon, a product-name
 * tooltip and a context menu. The constructor creates the tray item and wires three listeners.
 * Clicks activate the client, a context-menu gesture shows the menu, and showing the menu rebuilds
 * its contents. Each rebuild asks the client GUI for its entries, then appends Open and Exit
 * items. updateSystemTrayMenuIcon switches between a normal and an alert icon.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.main.local.McClientResources;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.platform.McProductVersionInformation;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.PlatformUI;

public final class McSystemTray {

	private final McClientGui clientGui;
	private Menu trayMenu;
	private final MiOpt<TrayItem> trayItemPtr;

	private McSystemTray(McClientGui clientGui) {
		this.clientGui = clientGui;
		// An undefined item means the display has no tray. In that case the icon, tooltip, menu
		// and listeners are all skipped, and trayMenu stays null.
		this.trayItemPtr = createTrayItem();

		if (trayItemPtr.isDefined()) {
			final TrayItem trayItem = trayItemPtr.get();
			trayItem.setImage(getSystemTrayIcon());

			final McProductVersionInformation productVersionInfo = McClientResources.getProductVersionInformation(McText.empty());
			final StringBuilder trayToolTipBuilder = new StringBuilder(productVersionInfo.getProductName());
			trayItem.setToolTipText(trayToolTipBuilder.toString());

			trayMenu = new Menu(clientGui.getShell());

			addSelectionListener(trayItem);
			addMenuDetectListener(trayItem);
			addMenuListener();
		}
	}

	/**
	 * Always returns a defined option, even when no tray item could be made.
	 */
	static MiOpt<McSystemTray> create(McClientGui clientGui) {
		return McOpt.opt(new McSystemTray(clientGui));
	}

	void updateSystemTrayMenuIcon(final int informationCount) {
		if (trayItemPtr.isDefined()) {
			final TrayItem trayItem = trayItemPtr.get();

			// Any positive count, such as 3, shows the alert icon; zero or a negative count shows
			// the normal one.
			if (informationCount > 0) {
				trayItem.setImage(getSystemTrayIconAlert());
			}
			else {
				trayItem.setImage(getSystemTrayIcon());
			}
		}
	}

	private void addSelectionListener(final TrayItem trayItem) {
		final SelectionListener selectionListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				clientGui.activateClient();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				clientGui.activateClient();
			}
		};
		trayItem.addSelectionListener(selectionListener);
	}

	private void addMenuDetectListener(final TrayItem trayItem) {
		final MenuDetectListener menuDetectListener = new MenuDetectListener() {

			@Override
			public void menuDetected(MenuDetectEvent e) {
				// The menu is shown only if it was created and has not been disposed.
				if ((trayMenu != null) && (!trayMenu.isDisposed())) {
					trayMenu.setVisible(true);
				}
			}
		};
		trayItem.addMenuDetectListener(menuDetectListener);
	}

	private void addMenuListener() {
		final MenuListener menuListener = new MenuListener() {

			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) {
				// Every item is disposed before the menu is refilled, so the entries reflect the
				// client state at the moment the menu opens.
				final Menu menu = (Menu) e.getSource();
				for (final MenuItem menuItem : menu.getItems()) {
					menuItem.dispose();
				}
				updateSystemTrayMenu();
			}
		};
		trayMenu.addMenuListener(menuListener);
	}

	private void fillTrayItems() {
		addOpenClientItem();
		new MenuItem(trayMenu, SWT.SEPARATOR);
		addCloseClientItem();
	}

	private void addCloseClientItem() {
		final MenuItem menuItem = new MenuItem(trayMenu, SWT.PUSH);
		menuItem.setText(getExitActionTitle());
		menuItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The client state is closed before the workbench is asked to close.
				clientGui.getClientStateInterface().closeClient();
				PlatformUI.getWorkbench().close();
			}
		});
	}

	@SuppressWarnings("nls")
	private String getExitActionTitle() {
		// When the platform is not running, the non-macOS title is used.
		if (Platform.isRunning() && Platform.getOS().equals("macosx")) {
			return McClientText.exitClientActionTitleMac().asString();
		}
		return McClientText.exitClientActionTitle().asString();
	}

	private void addOpenClientItem() {
		final MenuItem menuItem = new MenuItem(trayMenu, SWT.PUSH);
		menuItem.setText(McClientText.openClientActionTitle().asString());
		menuItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				clientGui.activateClient();
			}
		});
		// Open is marked as the menu's default item.
		trayMenu.setDefaultItem(menuItem);
	}

	private MiOpt<TrayItem> createTrayItem() {
		final Tray tray = Display.getCurrent().getSystemTray();
		if (tray == null) {
			return McOpt.none();
		}
		else {
			final TrayItem trayItem = new TrayItem(tray, 0);
			return McOpt.opt(trayItem);
		}
	}

	@SuppressWarnings("nls")
	private Image getSystemTrayIcon() {
		// This check mirrors getExitActionTitle: outside a running platform, the Windows tray icon
		// is chosen.
		if (Platform.isRunning() && Platform.getOS().equals("macosx")) {
			return McResourceFactory.getInstance()//
					.createIcon(MeGeneralIconsProvider.MACOS_TRAY.get())//
					.get();
		}
		return McResourceFactory.getInstance()//
				.createIcon(MeGeneralIconsProvider.WINDOWS_TRAY.get())//
				.get();
	}

	@SuppressWarnings("nls")
	private Image getSystemTrayIconAlert() {
		if (Platform.isRunning() && Platform.getOS().equals("macosx")) {
			return McResourceFactory.getInstance()//
					.createIcon(MeGeneralIconsProvider.MACOS_TRAY_ALERT.get())//
					.get();
		}
		return McResourceFactory.getInstance()//
				.createIcon(MeGeneralIconsProvider.NOTIFICATION.get())//
				.get();
	}

	private void updateSystemTrayMenu() {
		if (trayItemPtr.isDefined()) {
			clientGui.buildMenuStructure(trayMenu);
			// A separator is added only when the client contributed entries. With two entries, the
			// menu reads: entry, entry, separator, Open, separator, Exit. With none, it is just
			// Open, separator, Exit.
			if (trayMenu.getItemCount() > 0) {
				new MenuItem(trayMenu, SWT.SEPARATOR);
			}
			fillTrayItems();
		}
	}

}
