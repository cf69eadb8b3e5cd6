package com.zalralix.client.report;

import com.zalralix.ws.mswsr.GetinforesponseType;

/**
 * One entry of a report window's navigation history: the report's selections at that moment and
 * how to show them again.
 */
public abstract class MDrillSpec {
	private final String title;
	private final GetinforesponseType getInfoResponse;

	public MDrillSpec(String title, GetinforesponseType getInfoResponse) {
		this.title = title;
		this.getInfoResponse = getInfoResponse;
	}

	public String getTitle() {
		return title;
	}

	public GetinforesponseType getGetInfoResponse() {
		return getInfoResponse;
	}

	/** @param action one of MNavigationModel's ACTION_ values */
	public abstract void run(int action);

	@Override
	public String toString() {
		return title;
	}
}
