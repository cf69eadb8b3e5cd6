package com.zalralix.util;

import java.util.ArrayList;

/** A growable list of strings. */
public class MStringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public MStringList() {
		super();
	}

	public MStringList(final int initialCapacity) {
		super(initialCapacity);
	}
}
