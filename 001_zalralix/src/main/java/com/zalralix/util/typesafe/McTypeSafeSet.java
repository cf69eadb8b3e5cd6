package com.zalralix.util.typesafe;

import java.util.Set;

/**
 * Wraps a java.util set; changes go through to it.
 */
public class McTypeSafeSet<T> extends McTypeSafeCollection<T> implements MiSet<T> {

	private static final long serialVersionUID = 1L;

	public McTypeSafeSet(final Set<T> set) {
		super(set);
	}
}
