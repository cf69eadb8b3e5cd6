package com.zalralix.api.workspace.request;

import java.io.Serializable;

/**
 * Describes one pane of a workspace request: its window, container pane, id and connection to its parent.
 */
public interface MiWorkspacePaneRequestDescriptor extends Serializable {
}
