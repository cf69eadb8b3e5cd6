package com.zalralix.api.lib.analyzer.protocol;

/**
 * Query parameters of the server's analyzer information request.
 */
public enum McAnalyzerConstants {
	ANALYZER_QUERY_DATABASE_PROPERTY("database"),
	ANALYZER_QUERY_LANGUAGE_PROPERTY("language");

	private final String name;

	McAnalyzerConstants(final String name) {
		this.name = name;
	}

	public String asCanonical() {
		return this.name;
	}
}
