/*
 * Hands out one lazily created factory instance and builds client states by unwrapping the given
 * model and passing it to a new McClientState.
 */
package com.zalralix.client.client.state.local;

import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.client.state.MiClientStateFactory;
import com.zalralix.util.MiWrap;

public final class McClientStateFactory implements MiClientStateFactory {

	private static McClientStateFactory instance;

	private McClientStateFactory() {}

	/**
	 * Synchronized, so threads calling at the same time cannot create two instances; the first
	 * call creates it and later calls return the same one.
	 */
	public final static synchronized McClientStateFactory getInstance() {
		if (instance == null) {
			instance = new McClientStateFactory();
		}
		return instance;
	}

	@Override
	public MiClientState4Main createClientState(MiWrap<MiClientModel4State> clientModel) {
		return new McClientState(clientModel.unwrap());
	}
}
