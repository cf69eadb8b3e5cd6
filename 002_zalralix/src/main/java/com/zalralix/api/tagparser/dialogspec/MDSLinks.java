package com.zalralix.api.tagparser.dialogspec;

import java.util.ArrayList;
import java.util.List;

/** The links a pane declares, by name. */
public class MDSLinks {
	private final List<MDSLink> links = new ArrayList<>();

	void add(final MDSLink link) {
		this.links.add(link);
	}

	/** @return the link of that name, or null. */
	public MDSLink getLink(final String name) {
		for (final MDSLink l : this.links) {
			if (l.getName().equalsIgnoreCase(name)) {
				return l;
			}
		}
		return null;
	}
}
