/*
 * Drives a real SWT McClumpSashForm that holds two panes. The test fires a sash Selection event at
 * y 100, then reads back the first pane's height and the split percentages the form reports to its
 * splitter listener. The helper creates each case on the default display and disposes that display
 * afterwards, so the cases run one after another.
 */
package com.zalralix.client.workspace.gui.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.widgets.sashform.McSashForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Needs an X display (xvfb-run). */
class McClumpSashFormTest {

	/** A sash moved to y 100 (a Selection event) in a form of 400 x 300: the first pane's height. */
	private static int firstPaneHeightAfterMove(final MiWorkspace.MiClump.MiSplitterPosition position, final List<Float> percents) {
		// Without an X display the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		final Display display = Display.getDefault();
		try {
			final McClumpSashForm form = new McClumpSashForm(new Shell(display), SWT.VERTICAL);
			final Composite pane = new Composite(form, SWT.NONE);
			new Composite(form, SWT.NONE);
			// Each splitter request the form sends is added to percents, and the list is shared by
			// both calls from the test.
			form.addSplitterListener(request -> percents.add(request.getSizePercent()));
			form.setSplitterPosition(position);
			form.setBounds(0, 0, 400, 300);
			final Event event = new Event();
			event.y = 100;
			for (final Control child : form.getChildren()) {
				if (child instanceof McSashForm.McSash) {
					child.notifyListeners(SWT.Selection, event);
				}
			}
			return pane.getSize().y;
		} finally {
			display.dispose();
		}
	}

	@Test
	void movedSashReportsTheSplitUnlessThePaneIsMaximized() {
		final List<Float> percents = new ArrayList<>();
		assertEquals(100, firstPaneHeightAfterMove(new McClumpSplitterPosition.McBuilder().build(), percents));
		// When maximized, the first pane fills all the height left for panes, 297 of the form's
		// 300, whatever position the sash event gives.
		assertEquals(297, firstPaneHeightAfterMove(McClumpSplitterPosition.createMaximized(), percents));
		// Only the unmaximized move reports a split: 100 px out of 297 gives 100 * 100 / 297,
		// about 33.67. The maximized case adds nothing to the list.
		assertEquals(List.of(100f * 100 / 297), percents);
	}
}
