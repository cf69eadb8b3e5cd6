package com.zalralix.util;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

/**
 * Work to do when a component is disposed, that is, taken out of a displayable hierarchy.
 */
public abstract class MJDisposeAction {
	public abstract void disposeAction();

	public static final class MJDisposeActionUtils {
		private MJDisposeActionUtils() {
		}

		/** Runs the action once, when the component stops being displayable. */
		public static void addDisposeAction(final JComponent component, final MJDisposeAction action) {
			component.addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !component.isDisplayable()) {
						component.removeHierarchyListener(this);
						action.disposeAction();
					}
				}
			});
		}
	}
}
