/*
 * Builds the main client model from a wrapped proxy, version information, a persistent metadata
 * context and the client configuration.
 */
package com.zalralix.client.client.model;

import com.zalralix.client.client.proxy.MiClientProxy4Model;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.util.MiWrap;
import com.zalralix.util.platform.MiProductVersionInformation;

public interface MiClientModelFactory {

	/**
	 * The proxy arrives wrapped rather than as a bare reference.
	 */
	public MiClientModel4Main createClientModel(MiWrap<MiClientProxy4Model> proxy4Model, MiProductVersionInformation versionInformation, MiMetadataPersistentContext persistentContext, McClientConfig clientConfig);

}
