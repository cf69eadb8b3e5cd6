package com.zalralix.client.workspace.model.local.model.connection;

/**
 * A marker for foreign-key connections; it adds no members to MiConnection.
 */
public interface MiForeignKeyConnection extends MiConnection {

}
