/*
 * Carries one pane's data value together with the ids of the pane requests that it answers.
 */
package com.zalralix.coupling.protocol.pane.response;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.util.MiIdentifier;

import java.util.ArrayList;
import java.util.List;

public final class McPaneDataResponse implements MiPaneDataResponse {

	private static final long serialVersionUID = 1L;

	private final MiPaneDataValue paneDataValue;
	private final List<MiIdentifier> paneRequestIds;

	/** Data that answers no pane request (e.g. a refresh the client asked for itself). */
	public McPaneDataResponse(final MiPaneDataValue paneDataValue) {
		this(paneDataValue, new ArrayList<>());
	}

	public McPaneDataResponse(final MiPaneDataValue paneDataValue, final List<MiIdentifier> paneRequestIds) {
		this.paneDataValue = paneDataValue;
		// The list is copied, so later changes to the caller's list do not alter the ids this
		// response carries.
		this.paneRequestIds = new ArrayList<>(paneRequestIds);
	}

	@Override
	public MiPaneDataValue getPaneDataValue() {
		return this.paneDataValue;
	}

	@Override
	public List<MiIdentifier> getPaneRequestIds() {
		// Each call returns a fresh copy, so changing the returned list leaves the stored ids as
		// they were.
		return new ArrayList<>(this.paneRequestIds);
	}
}
