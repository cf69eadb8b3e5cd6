// Stand-in for WindowBuilder's SWTResourceManager (not served by Maven Central): only the members this project calls.
package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT resources for code laid out with WindowBuilder; callers must not dispose them.
 */
public class SWTResourceManager {

	/**
	 * A system colour of the current display; the display owns it.
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}
}
