package com.zalralix.client.workspace.model.local.model.connection;

/**
 * A marker for "with" connections; it adds no members to MiConnection.
 */
public interface MiWithConnection extends MiConnection {

}
