/*
 * Builds the Edit menu with Cut, Copy, Paste, a separator, and Select All, each with a platform
 * shortcut. Text components join through two calls. listenOnFocus makes a component the target
 * when it gains focus. listenOnTextFieldSelection refreshes the enabled states when its caret
 * moves while it is the target. A component registered only for focus updates its actions only
 * when it gains focus.
 */
package com.zalralix.widgets;

import com.zalralix.client.local.MText;
import com.zalralix.util.MJGuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * The Edit menu. Its actions work on the registered text component that last had the focus and
 * are enabled as its selection and editability allow.
 */
public class StdEditMenu extends JMenu implements MStdEditMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until a registered component gains focus. It is not reset when focus is lost, so the
	 * menu keeps acting on the last focused field.
	 */
	private JTextComponent current;
	private final Action cutAction;
	private final Action copyAction;
	private final Action pasteAction;
	private final Action selectAllAction;

	public StdEditMenu(MText mtext) {
		super(mtext.EditMenu());
		cutAction = new AbstractAction(mtext.CutMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The null check covers a click made before any field has been focused.
				if (current != null) current.cut();
			}
		};
		copyAction = new AbstractAction(mtext.CopyMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (current != null) current.copy();
			}
		};
		pasteAction = new AbstractAction(mtext.PasteMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (current != null) current.paste();
			}
		};
		selectAllAction = new AbstractAction(mtext.SelectAllMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (current != null) current.selectAll();
			}
		};
		// Each accelerator uses the platform's menu modifier key together with the letter.
		setShortCut(cutAction, KeyEvent.VK_X);
		setShortCut(copyAction, KeyEvent.VK_C);
		setShortCut(pasteAction, KeyEvent.VK_V);
		setShortCut(selectAllAction, KeyEvent.VK_A);
		add(cutAction);
		add(copyAction);
		add(pasteAction);
		addSeparator();
		add(selectAllAction);
		// With no target yet, this starts all four actions disabled.
		updateActions();
	}

	private static void setShortCut(Action action, int keyCode) {
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, MJGuiUtils.getMenuShortcutKeyMaskForApplicationOrApplet()));
	}

	public Action getCopyAction() {
		return copyAction;
	}

	@Override
	public void listenOnFocus(final JTextComponent textComponent) {
		textComponent.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				current = textComponent;
				updateActions();
			}
		});
		// A field that already holds focus would get no focusGained event, so it becomes the
		// target at once.
		if (textComponent.isFocusOwner()) {
			current = textComponent;
			updateActions();
		}
	}

	@Override
	public void listenOnTextFieldSelection(final JTextComponent textComponent) {
		textComponent.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				// Caret moves in a field that is not the target are ignored, so they cannot change
				// the enabled states.
				if (current == textComponent) {
					updateActions();
				}
			}
		});
	}

	private void updateActions() {
		// There is a selection when the start and end offsets differ. A bare caret has equal
		// offsets.
		final boolean selection = current != null && current.getSelectionStart() != current.getSelectionEnd();
		final boolean editable = current != null && current.isEditable() && current.isEnabled();
		cutAction.setEnabled(selection && editable);
		copyAction.setEnabled(selection);
		// Paste depends only on the field being editable; the clipboard contents are not checked.
		pasteAction.setEnabled(editable);
		// Select All needs a non-empty document.
		selectAllAction.setEnabled(current != null && current.getDocument().getLength() > 0);
	}
}
