package com.zalralix.client.workspace.model.local.model.connection;

/**
 * A marker for restriction connections; it adds no members to MiConnection.
 */
public interface MiRestrictionConnection extends MiConnection {

}
