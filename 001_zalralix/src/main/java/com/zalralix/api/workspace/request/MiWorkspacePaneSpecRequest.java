package com.zalralix.api.workspace.request;

/**
 * Asks for the specifications of panes added to a workspace.
 */
public interface MiWorkspacePaneSpecRequest extends MiWorkspaceRequest {
}
