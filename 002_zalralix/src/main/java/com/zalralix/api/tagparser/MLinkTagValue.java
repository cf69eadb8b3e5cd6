package com.zalralix.api.tagparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A link invocation: the name of a link of the pane and the parameters passed to it. */
public class MLinkTagValue extends MTagValue {
	private final String linkId;
	private final List<String> parameters;

	public MLinkTagValue(final String linkId, final List<String> parameters) {
		this.linkId = linkId;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
	}

	public String getLinkId() {
		return this.linkId;
	}

	public List<String> getParameters() {
		return this.parameters;
	}

	@Override
	public String toString() {
		return this.linkId + "(" + String.join(",", this.parameters) + ")";
	}
}
