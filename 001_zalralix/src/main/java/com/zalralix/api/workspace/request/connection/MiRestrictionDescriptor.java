package com.zalralix.api.workspace.request.connection;

import java.io.Serializable;

/**
 * How a restricted child pane is connected to its parent in a workspace request (built by the proxy from a reversed
 * foreign key).
 */
public interface MiRestrictionDescriptor extends Serializable {
}
