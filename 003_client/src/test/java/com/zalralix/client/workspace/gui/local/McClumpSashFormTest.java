package com.zalralix.client.workspace.gui.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs an X display: run under xvfb-run. A press or move of a sash comes as a Selection event at its new place. */
class McClumpSashFormTest {

	private Display display;
	private McClumpSashForm form;
	private Composite pane;

	@BeforeEach
	void createForm() {
		assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		this.display = Display.getDefault();
		this.form = new McClumpSashForm(new Shell(this.display), SWT.VERTICAL);
		this.pane = new Composite(this.form, SWT.NONE);
		new Composite(this.form, SWT.NONE);
	}

	@AfterEach
	void disposeDisplay() {
		if (this.display != null) {
			this.display.dispose();
		}
	}

	private void moveSashTo(final int y) {
		final Event event = new Event();
		event.y = y;
		for (final Control child : this.form.getChildren()) {
			if (child instanceof McSashForm.McSash) {
				child.notifyListeners(SWT.Selection, event);
			}
		}
	}

	@Test
	void maximizedPaneKeepsTheHeightAndItsSashDoesNotMove() {
		// the single pane of a workspace: no splitter listener
		this.form.setSplitterPosition(McClumpSplitterPosition.createMaximized());
		this.form.setBounds(0, 0, 400, 300);
		assertEquals(this.form.getAvailableControlsSize(), this.pane.getSize().y);
		moveSashTo(100);
		assertEquals(this.form.getAvailableControlsSize(), this.pane.getSize().y);
	}

	@Test
	void movedSashReportsTheNewSplit() {
		final List<Float> percents = new ArrayList<>();
		this.form.addSplitterListener(request -> percents.add(request.getSizePercent()));
		this.form.setSplitterPosition(new McClumpSplitterPosition.McBuilder().build());
		this.form.setBounds(0, 0, 400, 300);
		moveSashTo(100);
		assertEquals(List.of(100f * 100 / this.form.getAvailableControlsSize()), percents);
	}
}
