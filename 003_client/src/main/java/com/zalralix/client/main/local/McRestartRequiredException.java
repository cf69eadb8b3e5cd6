/*
 * Unchecked exception carrying the exit code for a required restart and whether to log out first.
 */
package com.zalralix.client.main.local;

import org.eclipse.equinox.app.IApplication;

public final class McRestartRequiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Integer exitCode;
	private final boolean logout;

	public McRestartRequiredException(final Integer terminationCode, final boolean logout) {
		// A relaunch code becomes EXIT_RESTART when McClientRestartHelper.canRelaunch() is false;
		// any other code, or any code when relaunch is possible, is kept as given.
		this.exitCode = McClientRestartHelper.canRelaunch() || terminationCode != IApplication.EXIT_RELAUNCH ? terminationCode
			: IApplication.EXIT_RESTART;
		this.logout = logout;
	}

	public Integer getTerminationCode() {
		return this.exitCode;
	}

	public boolean logoutBeforeRestart() {
		return this.logout;
	}
}
