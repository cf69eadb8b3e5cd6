/*
 * Wraps a fixed metadata value that pullMetadata returns when no entry is stored; each create
 * overload converts its argument to text through McMetadataValue, and empty() returns one shared
 * instance.
 */
package com.zalralix.metadata;

public final class McMetadataDefaultValueProvider implements MiMetadataDefaultValueProvider {

	/**
	 * Shared by every caller of empty(); its value is McMetadataValue's empty value, which reads
	 * as "".
	 */
	private static final McMetadataDefaultValueProvider EMPTY = new McMetadataDefaultValueProvider(McMetadataValue.empty());

	private final MiMetadataValue value;

	private McMetadataDefaultValueProvider(final MiMetadataValue value) {
		this.value = value;
	}

	/**
	 * No value.
	 */
	public static MiMetadataDefaultValueProvider empty() {
		return EMPTY;
	}

	public static MiMetadataDefaultValueProvider create(final String value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	public static MiMetadataDefaultValueProvider create(final int value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	public static MiMetadataDefaultValueProvider create(final long value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	public static MiMetadataDefaultValueProvider create(final float value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	public static MiMetadataDefaultValueProvider create(final double value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	public static MiMetadataDefaultValueProvider create(final boolean value) {
		return new McMetadataDefaultValueProvider(McMetadataValue.create(value));
	}

	@Override
	public MiMetadataValue getDefaultValue() {
		// The value is fixed at creation, so every pull that falls back to this provider gets the
		// same object.
		return this.value;
	}
}
