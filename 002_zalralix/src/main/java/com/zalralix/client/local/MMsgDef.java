package com.zalralix.client.local;

/** The definition of a message: its name, whether it has variants by index, and how many values it takes. */
final class MMsgDef {
	final String name;
	final boolean indexed;
	final int argCount;

	MMsgDef(final String name, final boolean indexed, final int argCount) {
		this.name = name;
		this.indexed = indexed;
		this.argCount = argCount;
	}
}
