/*
 * A constant node wrapping one data value. Printing turns the value into literal source: quoted
 * strings, true or false, integers as they are, reals always with a decimal point. Popups and data
 * maps print in their own call form. Null values and any other kinds print as a typed call named
 * after the value's type. Equality needs equal values of the same kind of type, while the hash
 * uses the value alone, which still keeps equal literals hashing alike.
 */
package com.zalralix.expression.ast;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.ast.operations.MiExpressionAstVoidVisitor;

/**
 * A constant value. Values without a literal syntax of their own print as typed literals, e.g.
 * date('2024-02-29'), popup('Status', 'open', 2) or datamap(1, 2).
 */
public final class McLiteral extends McExpressionAstNode {

	private static final long serialVersionUID = 1L;

	private final McDataValue value;

	public McLiteral(final McDataValue value) {
		this.value = value;
	}

	public McDataValue getValue() {
		return this.value;
	}

	@Override
	public void accept(final MiExpressionAstVoidVisitor visitor) {
		visitor.visitLiteral(this);
	}

	@Override
	public int getPrecedence() {
		return 8;
	}

	@Override
	public boolean equals(final Object obj) {
		// Values that equals treats as equal still give different literals when their types differ
		// in kind.
		return obj instanceof McLiteral && ((McLiteral) obj).value.equals(this.value)
				&& ((McLiteral) obj).value.getType().isSameKind(this.value.getType());
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return format(this.value);
	}

	public static String quote(final String text) {
		// Wraps text in single quotes and doubles any quote inside it, so it's becomes 'it''s'.
		return "'" + text.replace("'", "''") + "'";
	}

	private static String format(final McDataValue value) {
		if (value instanceof McPopupDataValue) {
			final McPopupDataValue popup = (McPopupDataValue) value;
			// A null popup prints only its type and an empty literal name, with no number.
			if (popup.isNull()) {
				return "popup(" + quote(popup.getPopupType().asString()) + ", '')";
			}
			// A non-null popup prints its type, its literal name and its numeric value, as in
			// popup('Status', 'open', 2).
			return "popup(" + quote(popup.getPopupType().asString()) + ", " + quote(popup.getLiteralName().asString()) + ", " + popup.getValue() + ")";
		}
		if (value instanceof McDataMapDataValue) {
			final StringBuilder sb = new StringBuilder("datamap(");
			// A null data map prints as "datamap()". Otherwise each element is formatted
			// recursively, in the map's iteration order.
			if (!value.isNull()) {
				String separator = "";
				for (final McDataValue element : ((McDataMapDataValue) value).asMap().values()) {
					sb.append(separator).append(format(element));
					separator = ", ";
				}
			}
			return sb.append(')').toString();
		}
		// Null strings, booleans, integers and reals skip these branches and fall through to the
		// typed form below.
		if (!value.isNull()) {
			if (value instanceof McStringDataValue) {
				return quote(value.stringValue());
			}
			if (value instanceof McBooleanDataValue) {
				return value.booleanValue() ? "true" : "false";
			}
			if (value instanceof McIntegerDataValue) {
				return value.getAsString();
			}
			if (value instanceof McRealDataValue) {
				final String text = value.getAsString();
				// A real whose text has no point, such as "3", becomes "3.0", so the text keeps
				// the look of a real rather than an integer.
				return text.indexOf('.') >= 0 ? text : text + ".0";
			}
		}
		// The type constant's name is lower-cased with the root locale, so casing does not vary
		// with the default locale. Underscores are then dropped, and the value's text is quoted
		// inside, giving forms such as date('2024-02-29').
		return value.getType().getType().name().toLowerCase(java.util.Locale.ROOT).replace("_", "") + "(" + quote(value.getAsString()) + ")";
	}
}
