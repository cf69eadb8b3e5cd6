package com.zalralix.api.lib.analyzer;

/**
 * Where analyzer links open: the Java analyzer (a child process) or the web analyzer (the browser).
 */
public enum MeOpenAnalyzerLinksIn {
	JAVA_ANALYZER("java"), WEB_ANALYZER("web");

	private final String name;

	MeOpenAnalyzerLinksIn(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
