package com.zalralix.client.util;

import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import com.zalralix.client.local.MText;
import com.zalralix.widgets.MCDynamicMenuModel;

/** The client's font, icons and menus built from models. */
public final class MJClientGUIUtils {
	private MJClientGUIUtils() {
	}

	/** The name of the font of labels in the look and feel, or null before there is one. */
	public static String getDefaultFont() {
		final Font f = UIManager.getFont("Label.font");
		return f != null ? f.getFamily() : null;
	}

	public static int getDefaultFontSize() {
		final Font f = UIManager.getFont("Label.font");
		return f != null ? f.getSize() : 12;
	}

	/** Makes the menu's entries those of the model's root group; an empty group gives a disabled entry. */
	public static void rebuildMenuFromModel(final JMenu menu, final MCDynamicMenuModel model, final MText text) {
		menu.removeAll();
		if (model != null && model.getRootNode() instanceof MCDynamicMenuModel.MDynamicMenuGroupNode) {
			addChildren(menu, (MCDynamicMenuModel.MDynamicMenuGroupNode) model.getRootNode(), text);
		}
	}

	private static void addChildren(final JMenu menu, final MCDynamicMenuModel.MDynamicMenuGroupNode group, final MText text) {
		if (group.getChildren().isEmpty()) {
			final JMenuItem empty = new JMenuItem(text != null ? text.EmptyFavoritesMenuItem() : "");
			empty.setEnabled(false);
			menu.add(empty);
			return;
		}
		for (final MCDynamicMenuModel.MDynamicMenuNode n : group.getChildren()) {
			if (n instanceof MCDynamicMenuModel.MDynamicMenuGroupNode) {
				final JMenu sub = new JMenu(((MCDynamicMenuModel.MDynamicMenuGroupNode) n).getTitle());
				addChildren(sub, (MCDynamicMenuModel.MDynamicMenuGroupNode) n, text);
				menu.add(sub);
			} else if (n instanceof MCDynamicMenuModel.MDynamicMenuActionNode) {
				menu.add(new JMenuItem(((MCDynamicMenuModel.MDynamicMenuActionNode) n).getAction()));
			} else {
				menu.addSeparator();
			}
		}
	}

	/** The icon /com/zalralix/client/icons/&lt;name&gt;.png, or null if the client has none of that name. */
	public static Icon getIcon(final String name) {
		final URL u = MJClientGUIUtils.class.getResource("/com/zalralix/client/icons/" + name + ".png");
		return u != null ? new ImageIcon(u) : null;
	}

	private static volatile boolean applicationAutoStarted;

	/** @return whether the client was started without the user, e.g. at login to the computer */
	public static boolean isApplicationAutoStarted() {
		return applicationAutoStarted;
	}

	public static void setApplicationAutoStarted(final boolean autoStarted) {
		applicationAutoStarted = autoStarted;
	}
}
