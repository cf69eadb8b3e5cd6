package com.zalralix.coupling.protocol.window.request;

import com.zalralix.api.common.request.MiRequest;

/**
 * The requests of one window's workspaces.
 */
public interface MiWindowModelRequest extends MiRequest {
}
