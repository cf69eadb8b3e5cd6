package com.zalralix.coupling.protocol.client.request;

import com.zalralix.api.common.request.MiRequest;

/**
 * One round trip of the client to the server: requests of windows, menus and enumerations.
 */
public interface MiClientModelRequest extends MiRequest {
}
