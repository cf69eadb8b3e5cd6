package com.zalralix.util.typesafe;

import java.util.List;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McCollections {

	private McCollections() {
	}

	/**
	 * The last element, none when the list is empty.
	 */
	public static <T> MiOpt<T> lastOf(final List<? extends T> list) {
		return list.isEmpty() ? McOpt.<T> none() : McOpt.<T> opt(list.get(list.size() - 1));
	}
}
