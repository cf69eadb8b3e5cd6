/*
 * Pre-trigger that always reports success.
 */
package com.zalralix.client.common.requestrunner;

public final class McPreTriggerDefault implements MiRequestRunner.MiPreTrigger {

	@Override
	public boolean isSuccessful() {
		return true;
	}
}
