package com.zalralix.client.workspace.model.local.model.connection;

/**
 * A marker for transparent connections; it adds no members to MiConnection.
 */
public interface MiTransparentConnection extends MiConnection {

}
