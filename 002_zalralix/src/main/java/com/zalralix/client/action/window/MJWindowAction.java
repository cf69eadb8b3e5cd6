package com.zalralix.client.action.window;

import com.zalralix.client.local.JMTextMethod;
import com.zalralix.client.local.MTextFactory;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A Window menu action that works on the active frame.
 */
abstract class MJWindowAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** @param textKey the MText key of the name, or null to use the English name */
	MJWindowAction(String textKey, String englishName) {
		putValue(Action.NAME, textKey != null ? new JMTextMethod(textKey).getText(MTextFactory.getLocalizingMTextForErrorHandling()) : englishName);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		final Frame frame = window instanceof Frame ? (Frame)window : null;
		if (frame != null) {
			perform(frame);
		}
	}

	abstract void perform(Frame activeFrame);

	static Frame[] visibleFrames() {
		final java.util.List<Frame> frames = new java.util.ArrayList<Frame>();
		for (final Frame f : Frame.getFrames()) {
			if (f.isVisible()) {
				frames.add(f);
			}
		}
		return frames.toArray(new Frame[frames.size()]);
	}
}
