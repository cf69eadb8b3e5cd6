/*
 * Precondition that always approves, with a fixed text for logs.
 */
package com.zalralix.client.common.requestrunner;

public final class McPreconditionDefault implements MiRequestRunner.MiPrecondition {

	@Override
	public boolean isApproved() {
		return true;
	}

	@Override
	public String toString() {
		return "Default-Precondition";
	}

}
