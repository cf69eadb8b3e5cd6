package com.zalralix.widgets.values;

import java.io.Serializable;
import java.util.Objects;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/**
 * Enumeration entry: its number within a popup type, plus title, literal name and type version.
 * equals and hashCode use only the number and the popup type, and compareTo uses only the number.
 * The title, literal name and version are ignored by all three.
 */
public final class McPopupValue implements MiPopupValue, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey popupType;
	/**
	 * The entry's number, returned both as getValue and, boxed, as getOrdinal.
	 */
	private final int value;
	private final MiText title;
	private final MiKey literalName;
	private final int typeVersion;

	private McPopupValue(final MiKey popupType, final int value, final MiText title, final MiKey literalName, final int typeVersion) {
		this.popupType = popupType;
		this.value = value;
		this.title = title;
		this.literalName = literalName;
		this.typeVersion = typeVersion;
	}

	public static MiPopupValue create(final MiKey popupType, final int value, final MiText title, final MiKey literalName, final int typeVersion) {
		return new McPopupValue(popupType, value, title, literalName, typeVersion);
	}

	@Override
	public MiKey getPopupType() {
		return this.popupType;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public Integer getOrdinal() {
		return Integer.valueOf(this.value);
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiKey getLiteralName() {
		return this.literalName;
	}

	@Override
	public int getTypeVersion() {
		return this.typeVersion;
	}

	@Override
	public int compareTo(final MiPopupValue other) {
		// Orders by number alone, even across popup types, so it can return 0 where equals is
		// false.
		return Integer.compare(this.value, other.getValue());
	}

	@Override
	public boolean equals(final Object obj) {
		// Accepts any MiPopupValue and compares through its getters; instanceof also rejects null.
		if (!(obj instanceof MiPopupValue)) {
			return false;
		}
		final MiPopupValue other = (MiPopupValue) obj;
		// Only the number and popup type decide equality, so entries with different titles but the
		// same number are equal.
		return this.value == other.getValue() && Objects.equals(this.popupType, other.getPopupType());
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.popupType, Integer.valueOf(this.value));
	}

	@Override
	public String toString() {
		// Falls back to the number when there is no title, e.g. "3".
		return this.title == null ? String.valueOf(this.value) : this.title.asString();
	}
}
