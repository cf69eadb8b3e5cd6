/*
 * Holds one enumeration literal: a type key, a literal key, an ordinal (or UNKNOWN_VALUE), an
 * optional title, a type version and an optional list of allowed literals. Factories fill these
 * fields; createRawPopup parses text into a partial literal, and create(popup, list) copies a
 * literal with a new allowed list. Comparison and equality fall back to literal names whenever
 * either ordinal is UNKNOWN_VALUE, and the type key selects the data type through
 * McPopupDataType.get. Unlike the other kinds, there is no shared null instance: getNull builds a
 * new one on every call.
 */
package com.zalralix.api.data.datavalue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/**
 * A literal of an enumeration ("popup") type: its type name, literal name and ordinal value. Two
 * literals of one type are equal when their values are, or, when a value is not known (a raw
 * literal read from a specification), when their literal names are.
 */
public final class McPopupDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	/**
	 * createRawPopup only parses digit-only text, so a parsed ordinal is never -1 and cannot clash
	 * with this marker.
	 */
	public static final int UNKNOWN_VALUE = -1;

	private final MiKey popupType;
	private final MiKey literalName;
	private final int value;
	/**
	 * null means no title; getTitle turns it back into McText.undefined().
	 */
	private final String title;
	private final int typeVersion;
	/**
	 * null means the literal is not limited to a list; otherwise it holds the unmodifiable copy
	 * made in create(popup, list).
	 */
	private final List<MiKey> predefinedValues;

	private McPopupDataValue(final MiKey popupType, final MiKey literalName, final int value, final String title, final int typeVersion,
			final List<MiKey> predefinedValues, final boolean isNull) {
		super(isNull);
		this.popupType = popupType;
		this.literalName = literalName;
		this.value = value;
		this.title = title;
		this.typeVersion = typeVersion;
		this.predefinedValues = predefinedValues;
	}

	public static McPopupDataValue create(final MiKey popupType, final MiKey literalName, final int value, final MiText title, final int typeVersion) {
		// An undefined title is stored as null.
		return new McPopupDataValue(popupType, literalName, value, title.isDefined() ? title.asString() : null, typeVersion, null, false);
	}

	public static McPopupDataValue create(final MiKey popupType, final MiKey literalName, final int value) {
		// Gives no title and type version 0.
		return new McPopupDataValue(popupType, literalName, value, null, 0, null, false);
	}

	/**
	 * The same literal, limited to the given literals of its type.
	 */
	public static McPopupDataValue create(final McPopupDataValue popup, final MiOpt<List<MiKey>> predefinedValues) {
		// The list is copied, so later changes to the caller's list do not reach this value; none
		// gives null. The source's isNull is carried over, so a null popup stays null.
		final List<MiKey> values = predefinedValues.isDefined() ? Collections.unmodifiableList(new ArrayList<MiKey>(predefinedValues.get())) : null;
		return new McPopupDataValue(popup.popupType, popup.literalName, popup.value, popup.title, popup.typeVersion, values, popup.isNull());
	}

	/**
	 * A literal written as {@code Type.Literal}, {@code Literal} or as an ordinal; its missing parts
	 * stay undefined. An empty text gives the null popup of no type.
	 */
	public static McPopupDataValue createRawPopup(final String text) {
		// A null or blank text gives the null popup of the undefined type.
		if(text == null || text.trim().isEmpty()) {
			return getNull(McKey.undefined());
		}
		final String trimmed = text.trim();
		// The last dot splits type from literal, so the type may contain dots: "a.b.Red" gives
		// type "a.b" and literal "Red". dot > 0 means ".Red" has no type, and with no dot (dot =
		// -1) the whole text is the literal.
		final int dot = trimmed.lastIndexOf('.');
		final MiKey type = dot > 0 ? McKey.key(trimmed.substring(0, dot)) : McKey.undefined();
		final String literal = trimmed.substring(dot + 1);
		// A trailing dot, as in "Color.", leaves an empty literal and is refused.
		if(literal.isEmpty()) {
			throw new IllegalArgumentException("Not a popup literal: " + text);
		}
		// A digit-only literal is an ordinal with an undefined name: "Color.3" gives type Color
		// and value 3. Digits beyond the int range make parseInt throw NumberFormatException.
		if(literal.chars().allMatch(Character::isDigit)) {
			return create(type, McKey.undefined(), Integer.parseInt(literal));
		}
		// Any other literal is a name whose ordinal is unknown.
		return create(type, McKey.key(literal), UNKNOWN_VALUE);
	}

	public static McPopupDataValue getNull(final MiKey popupType) {
		return new McPopupDataValue(popupType, McKey.undefined(), UNKNOWN_VALUE, null, 0, null, true);
	}

	public MiKey getPopupType() {
		return popupType;
	}

	public MiKey getLiteralName() {
		return literalName;
	}

	public int getValue() {
		return value;
	}

	public MiText getTitle() {
		return title == null ? McText.undefined() : McText.text(title);
	}

	public int getTypeVersion() {
		return typeVersion;
	}

	public MiOpt<List<MiKey>> getPredefinedValues() {
		return predefinedValues == null ? McOpt.<List<MiKey>>none() : McOpt.opt(predefinedValues);
	}

	@Override
	public McPopupDataType getType() {
		return McPopupDataType.get(popupType);
	}

	@Override
	protected McDataValue getUndefined() {
		return getNull(popupType);
	}

	@Override
	protected int doCompare(final McDataValue otherDataValue) {
		final McPopupDataValue other = (McPopupDataValue)otherDataValue;
		// When either ordinal is unknown, canonical literal names decide; a raw "Red" and a known
		// (Red, 2) compare by name.
		if(value == UNKNOWN_VALUE || other.value == UNKNOWN_VALUE) {
			return literalName.asCanonical().compareTo(other.literalName.asCanonical());
		}
		return Integer.compare(value, other.value);
	}

	@Override
	protected int dataValueHashCode() {
		// Only the type key is hashed, because equal literals may match by name or by ordinal, and
		// the type is the one field every equal pair shares.
		return popupType.isDefined() ? popupType.hashCode() : 0;
	}

	@Override
	protected String dataValueToString() {
		// The name is shown if defined, else the ordinal, with the type in front when known:
		// "Color.Red", "Color.3" or "3". createRawPopup reads each of these forms back.
		final String literal = literalName.isDefined() ? literalName.asString() : Integer.toString(value);
		return popupType.isDefined() ? popupType.asString() + "." + literal : literal;
	}

	@Override
	protected boolean dataValueEquals(final Object obj) {
		if(!(obj instanceof McPopupDataValue)) {
			return false;
		}
		final McPopupDataValue other = (McPopupDataValue)obj;
		// The types must both be undefined, or both defined and equal.
		if(popupType.isDefined() != other.popupType.isDefined() || popupType.isDefined() && !popupType.equalsTS(other.popupType)) {
			return false;
		}
		if(value == UNKNOWN_VALUE || other.value == UNKNOWN_VALUE) {
			// With an unknown ordinal on either side, only a defined, equal literal name makes the
			// two equal.
			return literalName.isDefined() && literalName.equalsTS(other.literalName);
		}
		// When both ordinals are known, the ordinal alone decides and the names are ignored.
		return value == other.value;
	}

	@Override
	public <R> R accept(final MiDataValueVisitor<R> visitor) {
		return visitor.visitPopup(this);
	}

	@Override
	public <E extends Throwable> void acceptVoid(final MiDataValueVoidVisitor<E> visitor) throws E {
		visitor.visitPopup(this);
	}

	@Override
	public void acceptVoid(final MiDataValueVoidVisitorNoExn visitor) {
		visitor.visitPopup(this);
	}
}
