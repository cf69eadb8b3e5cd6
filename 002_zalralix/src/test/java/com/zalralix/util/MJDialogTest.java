/*
 * Shows dialogs that close themselves as soon as they open, and checks how setVisibleShowing ends.
 * A close through dispose makes it throw MJDialogForciblyClosed, while MJDialogUtil.disposeClosing
 * and a WINDOW_CLOSING event let it return normally.
 */
package com.zalralix.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MJDialogTest {

	private static MJDialog closedOnOpen(final Consumer<MJDialog> close) {
		final MJDialog dialog = new MJDialog(MJDialogUtil.getGlobalRootFrameForAlerts());
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(final WindowEvent e) {
				close.accept(dialog);
			}
		});
		return dialog;
	}

	@Test
	void aCloseByTheProgramEndsTheShowCallInForciblyClosedAnAnswerDoesNot() throws Exception {
		// The test is skipped where there is no display, because the dialog must really open to
		// fire windowOpened.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog is shown");
		SwingUtilities.invokeAndWait(() -> {
			assertThrows(MJDialog.MJDialogForciblyClosed.class, closedOnOpen(MJDialog::dispose)::setVisibleShowing);
			try {
				// the dialog's own answer, and the user's close box
				closedOnOpen(MJDialogUtil::disposeClosing).setVisibleShowing();
				closedOnOpen(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))).setVisibleShowing();
			} catch (final MJDialog.MJDialogForciblyClosed e) {
				// An unexpected forced close fails the test, and invokeAndWait rethrows it wrapped
				// in an InvocationTargetException.
				throw new AssertionError(e);
			}
		});
	}
}
