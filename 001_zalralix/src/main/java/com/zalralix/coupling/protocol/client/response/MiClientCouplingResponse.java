package com.zalralix.coupling.protocol.client.response;

import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

/**
 * The server's answer to a client request: enumerations, menus, general resources (e.g. regional settings) and the
 * answers for each window.
 */
public interface MiClientCouplingResponse extends Serializable {

	boolean isOk();

	Iterable<MiEnumerationResponse> getEnumerationResponses();

	Iterable<MiWorkspaceMenuResponse> getMenuResponses();

	MiMap<MeResourceType, McFileResource> getGeneralFileResources();

	Iterable<MiWindowResponse> getWindowResponses();

	interface MiWindowResponse extends Serializable {
		MiIdentifier getKey();

		MiWrap<MiWindowCouplingResponse> getData();
	}
}
