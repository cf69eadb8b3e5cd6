/*
 * Supplies McClientModel instances through one shared factory object: callers get the factory with
 * getInstance, then call createClientModel, which passes all four arguments straight to the
 * McClientModel constructor.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.model.MiClientModelFactory;
import com.zalralix.client.client.proxy.MiClientProxy4Model;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.util.MiWrap;
import com.zalralix.util.platform.MiProductVersionInformation;

public final class McClientModelFactory implements MiClientModelFactory {

	private static McClientModelFactory instance;

	private McClientModelFactory() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot each create an instance; the first call
	 * creates it and every later call returns that same object.
	 */
	public static synchronized McClientModelFactory getInstance() {
		if (instance == null) {
			instance = new McClientModelFactory();
		}
		return instance;
	}

	@Override
	public MiClientModel4Main createClientModel(MiWrap<MiClientProxy4Model> clientProxy, MiProductVersionInformation versionInfo, MiMetadataPersistentContext metadataContext, McClientConfig externalConfig) {
		return new McClientModel(clientProxy, versionInfo, metadataContext, externalConfig);
	}
}
