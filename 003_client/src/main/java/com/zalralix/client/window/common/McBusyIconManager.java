/*
 * Animates a busy indicator by handing the handler successive progress images on the SWT display
 * timer, then restores the not-busy image shortly after stopping. showBusy only starts or stops
 * when the requested state differs from the current one. A static counter shared by all instances
 * caps how many animations run at once.
 */
package com.zalralix.client.window.common;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class McBusyIconManager {
	private final MiBusyIconHandler handler;
	private static final int PROGRESS_IMAGE_COUNT = 8;
	private static final int PROGRESS_MILLISECONDS_OF_DELAY = 160;
	private static final int BUSY_RELEASE_DELAY = 10;
	private static final int MAX_BUSY_ICONS = 3;
	private final Display display;
	private boolean isBusy;
	private int imgIndex;
	/**
	 * Shared by all instances; incremented on each accepted start, decremented on stop but never
	 * below zero.
	 */
	private static int numberOfActiveBusyIcons = 0;
	private Image[] imageCache;
	private Image notBusyImage;

	public McBusyIconManager(MiBusyIconHandler handler) {
		super();
		display = PlatformUI.getWorkbench().getDisplay();
		isBusy = false;
		imgIndex = 0;
		this.handler = handler;
	}

	public void showBusy(boolean showBusy) {
		// XOR is true only when the state flips, e.g. isBusy false and showBusy true gives true;
		// repeated equal requests do nothing.
		final boolean hasChanged = isBusy ^ showBusy;
		if(hasChanged) {
			if(showBusy) {
				startBusyIcon();
			} else {
				stopBusyIcon();
			}
		}
	}

	private final Runnable runBusy = new Runnable() {
		@Override
		public void run() {
			final Image img = getImage(imgIndex);
			handler.imageChanged(img);
			imgIndex += 1;
			if(imgIndex >= PROGRESS_IMAGE_COUNT) {
				imgIndex = 0;
			}
			// Reschedules itself every 160 ms, cycling imgIndex 0..7, until cancelled with a -1
			// delay.
			display.timerExec(PROGRESS_MILLISECONDS_OF_DELAY, this);
		}
	};

	private final Runnable runNotBusy = new Runnable() {
		@Override
		public void run() {
			handler.imageChanged(notBusyImage);
		}
	};

	private void startBusyIcon() {
		// With three animations already active the request is ignored and isBusy stays false, so a
		// later showBusy(true) tries again.
		if(isBusyIconAllowed()) {
			isBusy = true;

			// Cancels a pending not-busy restore so it cannot overwrite the animation after a
			// quick stop then start.
			display.timerExec(-1, runNotBusy);
			runBusy.run();
			numberOfActiveBusyIcons += 1;
		}
	}

	private static boolean isBusyIconAllowed() {
		if(numberOfActiveBusyIcons < MAX_BUSY_ICONS) {
			return true;
		} else {
			return false;
		}
	}

	private void stopBusyIcon() {
		isBusy = false;

		display.timerExec(-1, runBusy);
		// The restore runs 10 ms later; startBusyIcon cancels it if busy resumes first.
		display.timerExec(BUSY_RELEASE_DELAY, runNotBusy);
		if(numberOfActiveBusyIcons > 0) {
			numberOfActiveBusyIcons -= 1;
		}
	}

	private Image getImage(final int index) {
		if(imageCache == null) {
			imageCache = new Image[PROGRESS_IMAGE_COUNT];
		}
		if(imageCache[index] == null) {
			// Images load lazily, e.g. index 0 becomes "progress/1.png".
			final MiKey name = McKey.key("progress/" + (index + 1) + ".png");
			final Image image = McResourceFactory.getInstance().createIcon(name).get();
			imageCache[index] = image;
		}
		return imageCache[index];
	}

	public void dispose() {
		display.timerExec(-1, runBusy);
		display.timerExec(-1, runNotBusy);

		imageCache = null;
	}

	/**
	 * Image shown by runNotBusy; null until set.
	 */
	public void setNonBusyImage(Image titleImage) {
		this.notBusyImage = titleImage;
	}
}
