/*
 * Maps each constant to a fixed key built from its text, so tree code can name well-known
 * properties such as path, origin or content-type through the enum rather than by string.
 */
package com.zalralix.client.common.property;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

public enum MePropertyConstants {

	ENVIRONMENT(McKey.key("Environment")),
	CONTRIBUTIONS(McKey.key("Contributions")),
	PATHS(McKey.key("Paths")),
	PATH(McKey.key("path")),
	ORIGIN(McKey.key("origin")),
	WORKSPACE(McKey.key("Workspace")),
	PANE(McKey.key("Pane")),
	CONTENT_NAME(McKey.key("content-name")),
	CONTENT_TYPE(McKey.key("content-type")),
	CLASS(McKey.key("class")),
	LAYOUT(McKey.key("layout")),
	SPEC(McKey.key("spec")),
	NAME(McKey.key("name")),
	TITLE(McKey.key("title")),
	ID(McKey.key("id")),
	FOCUSED_PANE_ID(McKey.key("focused-pane-id")),
	ERROR(McKey.key("ERROR"));

	/**
	 * Assigned once in the constructor and only read through getProperty.
	 */
	private MiKey property;

	private MePropertyConstants(MiKey value) {
		this.property = value;
	}

	public MiKey getProperty() {
		return this.property;
	}
}
