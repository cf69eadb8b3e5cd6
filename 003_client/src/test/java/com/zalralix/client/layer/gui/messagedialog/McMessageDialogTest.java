/*
 * Checks that a message dialog given an auto-close value of 3 and no image can be created and gets
 * a timer label. It runs only where an X display is available.
 */
package com.zalralix.client.layer.gui.messagedialog;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Needs an X display (xvfb-run). */
class McMessageDialogTest {

	@Test
	void autoCloseDialogWithoutImageIsCreated() {
		// Without DISPLAY the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		final Display display = Display.getDefault();
		try {
			// opt(3) fills the auto-close parameter and none() the image parameter, which is the
			// combination the test name describes.
			final McMessageDialog dialog = new McMessageDialog(new Shell(display), McText.text("Title"), McText.text("Message"),
				MessageDialog.NONE, new String[] { "OK" }, 0, McOpt.opt(3), McOpt.none());
			try {
				dialog.create();
				assertNotNull(dialog.timerLabel);
			} finally {
				// The nested finally blocks close the dialog before the display is disposed, even
				// when the assertion fails.
				dialog.close();
			}
		} finally {
			display.dispose();
		}
	}
}
