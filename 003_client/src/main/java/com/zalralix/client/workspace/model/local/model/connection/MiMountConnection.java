package com.zalralix.client.workspace.model.local.model.connection;

/**
 * A marker for mount connections; it adds no members to MiConnection.
 */
public interface MiMountConnection extends MiConnection {

}
