package com.zalralix.widgets;

import javax.swing.text.JTextComponent;

/**
 * The standard Edit menu of a window: text fields register so that Cut, Copy, Paste and Select
 * All act on the one that has the focus.
 */
public interface MStdEditMenu {
	void listenOnFocus(JTextComponent textComponent);

	void listenOnTextFieldSelection(JTextComponent textComponent);
}
