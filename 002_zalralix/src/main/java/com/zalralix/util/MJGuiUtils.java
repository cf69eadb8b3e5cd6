package com.zalralix.util;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** GUI helpers shared by the windows of the client. */
public final class MJGuiUtils {
	private static MGuiUtilsPlatform guiUtils;

	private MJGuiUtils() {
	}

	/** @return the utilities of this platform, or null if they can not be loaded. */
	public static synchronized MGuiUtilsPlatform getGuiUtils() {
		if (guiUtils == null) {
			final String name = MThisPlatform.getThisPlatform().isMacOSX() ? "com.zalralix.util.MJGuiUtilsMacOSX17" : "com.zalralix.util.MJGuiUtilsWindowsLinux17";
			try {
				guiUtils = (MGuiUtilsPlatform) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (final ReflectiveOperationException | LinkageError e) {
				return null;
			}
		}
		return guiUtils;
	}

	/** The modifier of menu shortcuts: Command on Mac OS X, Control elsewhere. */
	public static int getMenuShortcutKeyMaskForApplicationOrApplet() {
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
	}

	/** "text (Ctrl+D)" for a tool tip, or text alone without a key stroke. */
	public static String getToolTipText(final String text, final KeyStroke ks) {
		if (ks == null) {
			return text;
		}
		final String mods = KeyEvent.getModifiersExText(ks.getModifiers());
		return text + " (" + (mods.isEmpty() ? "" : mods + "+") + KeyEvent.getKeyText(ks.getKeyCode()) + ")";
	}

	public static void copyToClipBoard(final String text) {
		final StringSelection s = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
	}

	public static boolean isReturnOrEnterKeyEventPressed(final KeyEvent e) {
		return e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER;
	}

	/** Makes the key stroke, pressed in the component's window, close that window. */
	public static void addKeyStrokeDisposeAction(final JComponent component, final KeyStroke ks) {
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "DISPOSE_WINDOW");
		component.getActionMap().put("DISPOSE_WINDOW", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final Window w = SwingUtilities.getWindowAncestor(component);
				if (w != null) {
					w.dispose();
				}
			}
		});
	}

	public static class DisableToolTipMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;

		public DisableToolTipMenuItem(final Action action) {
			super(action);
			setToolTipText(null);
		}

		@Override
		public String getToolTipText() {
			return null;
		}
	}

	/** A menu item that brings a frame to the front; its text follows the frame's title. */
	public static class WindowMenuItem extends JMenuItem {
		private static final long serialVersionUID = 1L;

		public WindowMenuItem(final Frame frame) {
			super(frame.getTitle());
			addActionListener(e -> {
				frame.setState(Frame.NORMAL);
				frame.setVisible(true);
				frame.toFront();
			});
			frame.addPropertyChangeListener("title", e -> setText(frame.getTitle()));
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(final WindowEvent e) {
					setEnabled(false);
				}
			});
		}
	}
}
