package com.zalralix.api.security;

/**
 * Names of the login rules (JAAS configuration entries) the server knows.
 */
public enum McLoginRules {
	ZALRALIX("zalralix");

	private final String name;

	McLoginRules(final String name) {
		this.name = name;
	}

	public String asString() {
		return this.name;
	}
}
