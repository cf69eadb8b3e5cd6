package com.zalralix.api.common.request;

import java.io.Serializable;

/**
 * A request of the client's model (client, window, workspace or pane) to the server.
 */
public interface MiRequest extends Serializable {
}
