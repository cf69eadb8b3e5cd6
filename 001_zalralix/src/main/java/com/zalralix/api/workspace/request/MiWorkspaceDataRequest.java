package com.zalralix.api.workspace.request;

/**
 * Asks for the data of a workspace's panes.
 */
public interface MiWorkspaceDataRequest extends MiWorkspaceRequest {
}
