/*
 * Attaches a mouse listener to a component and, if asked, to all of its current descendants. When
 * the platform's popup trigger fires, the listener asks the Definition for a menu at the click
 * point and shows that menu's popup over the registered component.
 */
package com.zalralix.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Shows context menus: a component registers a definition that builds the menu when the popup
 * trigger is pressed on it (or, with autoRegisterAsChild, on a component inside it).
 */
public final class ContextMenus {
	private static final ContextMenus INSTANCE = new ContextMenus();

	public interface Definition {
		JMenu getMenu(JComponent invoker, Point position);
	}

	private final Map<JComponent, Definition> definitions = new WeakHashMap<JComponent, Definition>();

	private ContextMenus() {
	}

	public static ContextMenus instance() {
		return INSTANCE;
	}

	public void registerContextMenu(final JComponent component, final Definition definition, final boolean autoRegisterAsChild) {
		definitions.put(component, definition);
		final MouseAdapter listener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			private void show(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// Converts the point into the registered component's coordinates so a click on
					// a child lands correctly: a child at (50,20) clicked at (5,5) gives (55,25).
					final Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), component);
					final JMenu menu = definition.getMenu(component, p);
					// A null menu means nothing is shown for this spot.
					if (menu != null) {
						menu.getPopupMenu().show(component, p.x, p.y);
					}
				}
			}
		};
		component.addMouseListener(listener);
		// Only descendants that exist at registration get the listener; components added later do
		// not.
		if (autoRegisterAsChild) {
			for (final Component child : component.getComponents()) {
				addToChildren(child, listener);
			}
		}
	}

	private static void addToChildren(Component c, MouseAdapter listener) {
		c.addMouseListener(listener);
		if (c instanceof Container) {
			for (final Component child : ((Container)c).getComponents()) {
				addToChildren(child, listener);
			}
		}
	}
}
