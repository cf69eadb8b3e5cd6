package com.zalralix.widgets.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiWidget;

/** Small SWT helpers the client shares with the widgets. */
public final class McUtils {

	private McUtils() {
	}

	public static void copyToClipboard(final String text) {
		final Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/** The control's bounds in display coordinates. */
	public static Rectangle getDisplayBounds(final Control control) {
		final Rectangle bounds = control.getBounds();
		final Point origin = control.getParent() == null ? new Point(bounds.x, bounds.y) : control.getParent().toDisplay(bounds.x, bounds.y);
		return new Rectangle(origin.x, origin.y, bounds.width, bounds.height);
	}

	public static Image getIcon(final MiKey iconName) {
		return McResourceFactory.getInstance().createIcon(iconName).get();
	}

	public static ImageDescriptor getImageDescriptor(final MiKey iconName) {
		return McResourceFactory.getInstance().createIcon(iconName).getImageDescriptor();
	}

	/** The nearest control, from the given one upwards, that is a widget of this library. */
	public static MiOpt<Control> getParentZalralixWidget(final Control control) {
		for (Control current = control; current != null; current = current.getParent()) {
			if (current instanceof MiWidget) {
				return McOpt.opt(current);
			}
		}
		return McOpt.none();
	}

	/** Stops the control from drawing until the events now queued have been handled. */
	public static void ignoreRedraws(final Control control) {
		control.setRedraw(false);
		control.getDisplay().asyncExec(() -> {
			if (!control.isDisposed()) {
				control.setRedraw(true);
			}
		});
	}

	/** Puts the shell in the middle of its monitor. */
	public static void centerShell(final Shell shell) {
		final Rectangle area = shell.getMonitor().getClientArea();
		final Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
