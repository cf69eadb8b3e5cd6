package com.zalralix.api.data.panevalue;

import java.io.Serializable;

import com.zalralix.api.pane.response.MiDataPartitionResponse;

/**
 * The server's data for a pane: one answer per data provider.
 */
public interface MiPaneDataValue extends Serializable {

	Iterable<MiDataPartitionResponse> getDataPartitionResponses();

	/**
	 * True when the user may not read the pane's data.
	 */
	boolean isNoAccess();

	/**
	 * True when the request was overtaken by a newer one and its data is stale.
	 */
	boolean isOutdated();
}
