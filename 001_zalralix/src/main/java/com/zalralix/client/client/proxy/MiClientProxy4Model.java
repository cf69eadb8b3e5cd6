/*
 * Defines the model-facing side of the client proxy. The three create methods return nothing and
 * instead work on the McClientModelRequest passed in. processClientRequest turns a
 * MiClientModelRequest into a MiClientCouplingResponse with the given callback handler.
 */
package com.zalralix.client.client.proxy;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;

public interface MiClientProxy4Model {

	MiWrap<MiWindowProxy4Model> getWindowProxy4Model();

	/**
	 * Takes the target request, an id and the wrapped window request; the menu and enumeration
	 * variants below take the same target with a menu title key or with nothing more.
	 */
	public void createRequest(McClientModelRequest windowRequest,
			MiIdentifier requestId,
			MiWrap<MiWindowModelRequest> requestWrap);

	public void createMenuRequest(McClientModelRequest windowRequest,
			MiIdentifier requestId,
			MiKey menuTitleId);

	public void createAllEnumerationsRequest(McClientModelRequest windowRequest);

	public MiClientCouplingResponse processClientRequest(MiClientModelRequest request, MiCallbackHandler callbackHandler);

	public McServerConnectionInfo getServerConnectionInfo();

}
