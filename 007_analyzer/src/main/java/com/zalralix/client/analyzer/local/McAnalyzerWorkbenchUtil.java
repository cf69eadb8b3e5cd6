package com.zalralix.client.analyzer.local;

import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;
import com.zalralix.eclipse.ui.McWorkbenchUtils;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The workbench window's place on the screen, for the Java analyzer to show its report over it.
 */
public final class McAnalyzerWorkbenchUtil {

	private McAnalyzerWorkbenchUtil() {
	}

	/**
	 * The bounds of the active workbench window's shell; null without one. Call on the display thread.
	 */
	public static McWorkbenchBounds getWorkbenchBounds() {
		final MiOpt<IWorkbenchWindow> window = McWorkbenchUtils.getActiveWorkbenchWindow();
		if (window.isDefined()) {
			final Shell shell = window.get().getShell();
			if ((shell != null) && !shell.isDisposed()) {
				final Rectangle bounds = shell.getBounds();
				return new McWorkbenchBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}
		return null;
	}
}
