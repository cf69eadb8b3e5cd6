/*
 * Immutable holder of a database name and its URL entries. The list is copied on construction and
 * again on each get, so neither the caller's list nor a returned one can change this object.
 * toString joins the name and the list without a separator.
 */
package com.zalralix.api.lib.analyzer.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The web analyzer URLs of a database, one per language.
 */
public final class McAnalyzerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String database;
	private final List<McUrlInfo> urls;

	public McAnalyzerInfo(final String database, final List<McUrlInfo> urls) {
		this.database = database;
		this.urls = new ArrayList<>(urls);
	}

	public String getDatabase() {
		return this.database;
	}

	public List<McUrlInfo> getUrls() {
		return new ArrayList<>(this.urls);
	}

	@Override
	public String toString() {
		return this.database + this.urls;
	}
}
