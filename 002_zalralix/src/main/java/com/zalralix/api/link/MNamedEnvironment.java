package com.zalralix.api.link;

/** The values a link can pass on, by field name. */
public interface MNamedEnvironment {
	/** @return the value of the named field as the server reads it, or null if there is none. */
	String getValue(String name);
}
