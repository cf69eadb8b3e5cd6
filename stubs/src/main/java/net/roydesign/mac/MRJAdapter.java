// Stand-in for MRJ Adapter's MRJAdapter (not served by Maven Central): only the members this project calls.
package net.roydesign.mac;

import javax.swing.JMenuBar;

public class MRJAdapter {

	private MRJAdapter() {
	}

	/**
	 * The macOS menu bar shown while no window has focus. This project never sets one, so there
	 * is none, as with the library when nothing was set.
	 */
	public static JMenuBar getFramelessJMenuBar() {
		return null;
	}
}
