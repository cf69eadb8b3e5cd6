/*
 * Serves wherever an MiRunnable must be given but nothing should happen.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;

/*
 * A runnable which does nothing.
 */
public final class McEmptyRunnable implements MiRunnable {

	@Override
	public void run() {
	}

	@Override
	public String toString() {
		return "Empty";
	}

}
