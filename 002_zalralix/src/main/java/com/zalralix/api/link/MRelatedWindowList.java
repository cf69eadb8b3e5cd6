package com.zalralix.api.link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The windows opened from one window through links, by name. */
public class MRelatedWindowList {
	private final List<String> windowNames = new ArrayList<>();

	public void add(final String windowName) {
		if (!this.windowNames.contains(windowName)) {
			this.windowNames.add(windowName);
		}
	}

	public void remove(final String windowName) {
		this.windowNames.remove(windowName);
	}
}
