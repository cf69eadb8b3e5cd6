/*
 * Each size carries a key made from its lowercase name, so TINY has the key "tiny".
 */
package com.zalralix.ui.attributes;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Named widget sizes, smallest first.
 */
public enum MeSizeHint {
	TINY("tiny"),
	SMALL("small"),
	MEDIUM("medium"),
	LARGE("large"),
	HUGE("huge"),
	VAST("vast");

	private final MiKey sizeName;

	MeSizeHint(final String sizeName) {
		this.sizeName = McKey.key(sizeName);
	}

	public MiKey getSizeName() {
		return this.sizeName;
	}
}
