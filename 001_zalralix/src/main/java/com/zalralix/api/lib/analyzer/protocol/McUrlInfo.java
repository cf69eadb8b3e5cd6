package com.zalralix.api.lib.analyzer.protocol;

import java.io.Serializable;

/**
 * Where the web analyzer of a language (dictionary code, e.g. "ENG") is.
 */
public final class McUrlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String language;
	private final String url;

	public McUrlInfo(final String language, final String url) {
		this.language = language;
		this.url = url;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		return this.language + "=" + this.url;
	}
}
