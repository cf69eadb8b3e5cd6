package com.zalralix.lib.client.eclipse.core.clipboard;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * The system clipboard, read on the display thread.
 */
public final class McPlatformClipboard {

	private static final McPlatformClipboard INSTANCE = new McPlatformClipboard();

	private McPlatformClipboard() {
	}

	public static McPlatformClipboard get() {
		return INSTANCE;
	}

	/**
	 * The number of characters of the clipboard's text; 0 when it holds none.
	 */
	public int getClipboardSize(final TextTransfer transfer) {
		final Display display = Display.getDefault();
		final int[] size = new int[1];
		display.syncExec(() -> {
			final Clipboard clipboard = new Clipboard(display);
			try {
				final Object contents = clipboard.getContents(transfer);
				size[0] = contents instanceof String ? ((String) contents).length() : 0;
			} finally {
				clipboard.dispose();
			}
		});
		return size[0];
	}
}
