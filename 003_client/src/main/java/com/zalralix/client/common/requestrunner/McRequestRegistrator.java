/*
 * One-way flag: once requestCreated is called, isRequestCreated stays true for this instance.
 */
package com.zalralix.client.common.requestrunner;

final class McRequestRegistrator implements MiRequestRunner.MiRequestRegistrator {

	private boolean requestCreated = false;

	@Override
	public void requestCreated() {
		requestCreated = true;
	}

	@Override
	public boolean isRequestCreated() {
		return requestCreated;
	}

}
