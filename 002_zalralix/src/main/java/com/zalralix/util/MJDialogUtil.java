/*
 * Keeps the list of open MJDialogs, which each MJDialog joins on creation and leaves in dispose,
 * and turns frames, dialogs and other components into the non-null owner references that dialogs
 * need. Owners with no usable window fall back to the global root frame. The closing helpers mark
 * an MJDialog before hiding or disposing it, so its dispose does not count as a forced close.
 */
package com.zalralix.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Owners for dialogs, and closing of dialogs by the program. */
public final class MJDialogUtil {
	/**
	 * Only touched inside the synchronized register and unregister.
	 */
	private static final List<MJDialog> openDialogs = new ArrayList<>();
	private static volatile Frame globalRootFrame;

	private MJDialogUtil() {
	}

	static synchronized void register(final MJDialog d) {
		openDialogs.add(d);
	}

	static synchronized void unregister(final MJDialog d) {
		openDialogs.remove(d);
	}

	/** The main window of the client, the owner of dialogs without an owner of their own. */
	public static void setGlobalRootFrame(final Frame frame) {
		globalRootFrame = frame;
	}

	/**
	 * Reads the volatile field once so the check and the return see the same frame; a frame that
	 * is null or no longer displayable gives way to JOptionPane's shared root frame.
	 */
	private static Frame rootFrame() {
		final Frame f = globalRootFrame;
		return f != null && f.isDisplayable() ? f : JOptionPane.getRootFrame();
	}

	public static MINonNullFrameReference getGlobalRootFrameForAlerts() {
		return createFrameReference(rootFrame());
	}

	public static MINonNullFrameReference getGlobalRootFrameForCaughtExceptions() {
		return createFrameReference(rootFrame());
	}

	public static MINonNullFrameReference getGlobalRootFrameForUncaughtExceptions() {
		return createFrameReference(rootFrame());
	}

	public static MINonNullFrameReference getGlobalRootWindowForWaitForDialog() {
		return createFrameReference(rootFrame());
	}

	public static MINonNullFrameReference createFrameReference(final Frame frame) {
		return () -> frame;
	}

	public static MINonNullDialogReference createDialogReference(final Dialog dialog) {
		return () -> dialog;
	}

	/** @return a reference of the kind the component is; a null component gives the root frame. */
	public static MINonNullComponentReference<?> createComponentReferenceIf(final Component component) {
		if (component == null) {
			return getGlobalRootFrameForAlerts();
		}
		if (component instanceof Frame) {
			return createFrameReference((Frame) component);
		}
		if (component instanceof Dialog) {
			return createDialogReference((Dialog) component);
		}
		// A component that is neither frame nor dialog is judged by its window: a button inside a
		// JDialog yields a reference to that dialog. A window of another kind, or a component with
		// no window, is wrapped itself and takes the global root frame as its root.
		final Window w = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
		if (w instanceof Frame) {
			return createFrameReference((Frame) w);
		}
		if (w instanceof Dialog) {
			return createDialogReference((Dialog) w);
		}
		return new MINonNullWindowReference() {
			@Override
			public Component get() {
				return component;
			}

			@Override
			public MINonNullFrameReference getRootFrame() {
				return getGlobalRootFrameForAlerts();
			}
		};
	}

	/** Marks the dialog's coming close as its own answer. */
	public static void setVisibleClosing(final JDialog dialog) {
		if (dialog instanceof MJDialog) {
			((MJDialog) dialog).markClosing();
		}
		dialog.setVisible(false);
	}

	public static void disposeClosing(final JDialog dialog) {
		if (dialog instanceof MJDialog) {
			((MJDialog) dialog).markClosing();
		}
		// Marking first keeps MJDialog.dispose from setting forciblyClosed, so setVisibleShowing
		// returns instead of throwing.
		dialog.dispose();
	}
}
