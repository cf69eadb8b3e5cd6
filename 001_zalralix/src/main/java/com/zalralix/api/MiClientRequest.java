package com.zalralix.api;

import java.io.Serializable;

/**
 * A request the client sends to the server outside of windows and workspaces; T is the type of the answer.
 */
public interface MiClientRequest<T> extends Serializable {
}
