/*
 * Holds, for the whole process, whether test system mode is on and the explanation given for it,
 * and runs UI behaviors that depend on it. Behaviors added before the mode is enabled, or while no
 * workbench runs, wait in a list. An enable call with a running workbench posts them to its
 * display through asyncExec. Enabling and adding are both synchronized, so a behavior is either
 * queued before a drain or posted directly, and never lost between the two.
 */
package com.zalralix.client.common.gui;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum McTestSystemModeHandler {
	INSTANCE;

	private static final Logger logger = LoggerFactory.getLogger(McTestSystemModeHandler.class);

	/**
	 * Volatile so that isTestSystemModeEnabled, which takes no lock, sees the latest value.
	 */
	private volatile boolean testSystemModeEnabled = false;
	private final MiList<Runnable> postponedBehaviors = McTypeSafe.convertList(Collections.synchronizedList(new ArrayList<Runnable>()));
	private MiText explanation = McText.empty();

	public synchronized void enableTestSystemMode(final MiText aExplanation) {
		// Only the first enabling is logged. Later calls replace the explanation without logging.
		if (!this.testSystemModeEnabled) {
			if (logger.isInfoEnabled()) {
				logger.info("{}", aExplanation);
			}
		}
		this.explanation = aExplanation;
		this.testSystemModeEnabled = true;
		// Without a running workbench the list is kept until a later enable call finds one.
		if (PlatformUI.isWorkbenchRunning()) {
			// Run the behaviors that were added before test system mode was enabled
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// Taking from the front until empty keeps the order of addition, and asyncExec later
			// runs each behavior on the UI thread in that order.
			while (!this.postponedBehaviors.isEmpty()) {
				final Runnable behavior = this.postponedBehaviors.remove(0);
				display.asyncExec(behavior);
			}
		}
	}

	public void enableTestSystemMode(final String aExplanation) {
		this.enableTestSystemMode(McText.text(aExplanation));
	}

	public boolean isTestSystemModeEnabled() {
		return this.testSystemModeEnabled;
	}

	public MiText getExplanation() {
		return this.explanation;
	}

	public synchronized void addBehavior(final Runnable behavior) {
		// Runs the behavior later on the UI thread only when the mode is on and a workbench
		// exists. Otherwise it waits for the next enable call.
		if (this.testSystemModeEnabled && PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.asyncExec(behavior);
		} else {
			this.postponedBehaviors.add(behavior);
		}
	}

}
