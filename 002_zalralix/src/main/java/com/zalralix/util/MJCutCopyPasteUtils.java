package com.zalralix.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;

/** Makes the text components use the platform's cut, copy and paste keys. */
public final class MJCutCopyPasteUtils {
	private static final String[] INPUT_MAPS = { "TextField.focusInputMap", "PasswordField.focusInputMap", "TextArea.focusInputMap", "TextPane.focusInputMap",
			"EditorPane.focusInputMap", "FormattedTextField.focusInputMap" };

	private MJCutCopyPasteUtils() {
	}

	/** Binds the menu shortcut key with X, C and V (and Shift-Delete, Ctrl-Insert, Shift-Insert) in the look and feel. */
	public static void updateLookAndFeel() {
		final int menu = MJGuiUtils.getMenuShortcutKeyMaskForApplicationOrApplet();
		for (final String name : INPUT_MAPS) {
			final Object o = UIManager.get(name);
			if (o instanceof InputMap) {
				final InputMap m = (InputMap) o;
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, menu), DefaultEditorKit.cutAction);
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, menu), DefaultEditorKit.copyAction);
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, menu), DefaultEditorKit.pasteAction);
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.cutAction);
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.copyAction);
				m.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.pasteAction);
			}
		}
	}
}
