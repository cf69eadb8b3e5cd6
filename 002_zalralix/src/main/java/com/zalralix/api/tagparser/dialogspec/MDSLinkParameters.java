package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;
import java.util.List;

/** The names of the parameters a link passes to its target, in order. */
public class MDSLinkParameters {
	private final List<String> names = new ArrayList<>();

	void add(final String name) {
		this.names.add(name);
	}

	public int getParameterCount() {
		return this.names.size();
	}
}
