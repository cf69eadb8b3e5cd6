/*
 * Gives each clump position the SWT directions its restore and minimize buttons point in. The
 * minimize direction is the inverse of the restore-minimized one, so SOUTH, which restores toward
 * TOP, minimizes toward BOTTOM, and EAST minimizes toward RIGHT.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.SWT;

public enum MeClumpLocation {
	/**
	 * The setting is read once, when the enum is initialized, so later changes to it do not alter
	 * EAST.
	 */
	EAST(
			(McClumpGuiSettings.isMaximizeToTop() ? SWT.BOTTOM : SWT.RIGHT),
			SWT.LEFT), SOUTH(
			SWT.BOTTOM,
			SWT.TOP), UNDEFINED(0, 0);

	private final int restoreMaximizedButtonDirection;
	private final int restoreMinimizedButtonDirection;

	private MeClumpLocation(final int restoreMaximizedButtonDirection, final int restoreMinimizedButtonDirection) {
		this.restoreMaximizedButtonDirection = restoreMaximizedButtonDirection;
		this.restoreMinimizedButtonDirection = restoreMinimizedButtonDirection;
	}

	public int getRestoreMaximizedButtonDirection() {
		return restoreMaximizedButtonDirection;
	}

	public int getRestoreMinimizedButtonDirection() {
		return restoreMinimizedButtonDirection;
	}

	/**
	 * UNDEFINED stores 0, which matches none of the four SWT directions, so asking it for a
	 * minimize direction throws.
	 */
	public int getMinimizeButtonDirection() {
		return invertDirection(restoreMinimizedButtonDirection);
	}

	private int invertDirection(final int direction) {
		if (direction == SWT.LEFT) {
			return SWT.RIGHT;
		} else if (direction == SWT.RIGHT) {
			return SWT.LEFT;
		} else if (direction == SWT.TOP) {
			return SWT.BOTTOM;
		} else if (direction == SWT.BOTTOM) {
			return SWT.TOP;
		} else {
			throw McError.create("Invalid direction");
		}
	}

}
