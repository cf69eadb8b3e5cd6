/*
 * Immutable plain text. create maps null to a shared undefined instance, "" to a shared empty
 * instance and other strings to new instances. The undefined text reads as "" everywhere except
 * isDefined and equality.
 */
package com.zalralix.util.text.internal;

import com.zalralix.util.MiText;

/**
 * A text holding its string; a null string makes the undefined text.
 */
public final class McPlainText implements MiTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * create returns these for null and "", and readResolve brings back UNDEFINED after
	 * deserialization.
	 */
	private static final McPlainText UNDEFINED = new McPlainText(null);
	private static final McPlainText EMPTY = new McPlainText("");

	private final String text;

	private McPlainText(final String text) {
		this.text = text;
	}

	public static MiTemplate create(final String text) {
		if (text == null) {
			return UNDEFINED;
		}
		return text.isEmpty() ? EMPTY : new McPlainText(text);
	}

	public static MiTemplate emptyTemplate() {
		return EMPTY;
	}

	public static MiTemplate undefinedTemplate() {
		return UNDEFINED;
	}

	@Override
	public String asString() {
		return this.text == null ? "" : this.text;
	}

	@Override
	public boolean isDefined() {
		return this.text != null;
	}

	@Override
	public boolean isEmpty() {
		return asString().isEmpty();
	}

	@Override
	public int length() {
		return asString().length();
	}

	@Override
	public char charAt(final int index) {
		return asString().charAt(index);
	}

	@Override
	public CharSequence subSequence(final int start, final int end) {
		return asString().subSequence(start, end);
	}

	@Override
	public MiText concat(final MiText other) {
		return concat(other.asString());
	}

	@Override
	public MiText concat(final String other) {
		// Always gives a defined text, even from UNDEFINED: undefined plus "" gives EMPTY.
		return create(asString() + other);
	}

	@Override
	public int compareToIgnoreCase(final MiText other) {
		return asString().compareToIgnoreCase(other.asString());
	}

	@Override
	public boolean equalsTS(final MiText other) {
		// Undefined and empty both read "" but are not equal, because isDefined differs; they
		// still hash alike, which hashCode allows.
		return other != null && isDefined() == other.isDefined() && asString().equals(other.asString());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof MiText && equalsTS((MiText) obj);
	}

	@Override
	public int hashCode() {
		return asString().hashCode();
	}

	@Override
	public String toString() {
		return asString();
	}

	/**
	 * An undefined text read from a stream becomes the shared UNDEFINED; any other text stays its
	 * own instance.
	 */
	private Object readResolve() {
		return this.text == null ? UNDEFINED : this;
	}
}
