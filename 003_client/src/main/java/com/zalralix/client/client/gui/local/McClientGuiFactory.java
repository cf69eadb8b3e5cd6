/*
 * Singleton factory that unwraps the client state and passes it, with the configuration, to a new
 * McClientGui.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.gui.MiClientGuiFactory;
import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.util.MiWrap;

public final class McClientGuiFactory implements MiClientGuiFactory {

	@SuppressWarnings("hiding")
	private static McClientGuiFactory instance = null;

	private McClientGuiFactory() {
	}

	/**
	 * Creates the one instance lazily. The method is synchronized, so concurrent first calls still
	 * create only one instance.
	 */
	public synchronized static McClientGuiFactory getInstance() {
		if (instance == null) {
			instance = new McClientGuiFactory();
		}
		return instance;
	}

	@Override
	public MiClientGui4Main createClientGui(MiWrap<MiClientState4Gui> clientStateInterface, McClientConfig clientConfig) {
		// Each call builds a new McClientGui, which creates its own display in its constructor.
		return new McClientGui(clientStateInterface.unwrap(), clientConfig);
	}

}
