/*
 * Immutable server data for a pane: the responses of its data providers, plus flags for denied
 * access and for a stale answer.
 */
package com.zalralix.api.data.panevalue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.zalralix.api.pane.response.MiDataPartitionResponse;

public final class McPaneDataValue implements MiPaneDataValue {

	private static final long serialVersionUID = 1L;

	private final List<MiDataPartitionResponse> responses;
	private final boolean noAccess;
	private final boolean outdated;

	public McPaneDataValue(final List<? extends MiDataPartitionResponse> responses, final boolean noAccess, final boolean outdated) {
		// Copies the list into an unmodifiable one, so later changes to the caller's list do not
		// reach this value.
		this.responses = Collections.unmodifiableList(new ArrayList<MiDataPartitionResponse>(responses));
		this.noAccess = noAccess;
		this.outdated = outdated;
	}

	@Override
	public Iterable<MiDataPartitionResponse> getDataPartitionResponses() {
		return responses;
	}

	@Override
	public boolean isNoAccess() {
		return noAccess;
	}

	@Override
	public boolean isOutdated() {
		return outdated;
	}

	@Override
	public String toString() {
		// For example "[a, b] no access outdated" when both flags are set.
		return responses + (noAccess ? " no access" : "") + (outdated ? " outdated" : "");
	}
}
