package com.zalralix.api.data;

import java.io.Serializable;

/**
 * What a pane needs to restore its state after new data: defined when there is any.
 */
public interface MiRestoreData extends Serializable {

	boolean isDefined();
}
