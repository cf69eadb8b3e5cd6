/*
 * Turns MDML attribute text into parsed expressions, expression lists and key lists, and none of
 * its members keep any state between calls. Single attributes go through parseAttribute to
 * parseExpression, which hands the text to McExpressionParser and wraps any McParserException in
 * an McError that carries the offending text. Comma lists are first cut by splitTopLevel, which
 * ignores commas inside parentheses or quotes, and each part is then parsed on its own.
 */
package com.zalralix.api.parsers.mdml;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Reads the values of MDML attributes: expressions, expression lists and name lists.
 */
public final class McMdmlParserUtility {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private McMdmlParserUtility() {
	}

	/**
	 * A list of names such as trigger names, separated by commas or blanks; none for no text.
	 */
	public static MiList<MiKey> parseSequenceIdList(final String text) {
		final MiList<MiKey> ids = McTypeSafe.createArrayList();
		if (text != null) {
			// The text is trimmed before splitting on runs of blanks and commas, so "a, b  c"
			// gives a, b and c.
			for (final String id : text.trim().split("[\\s,]+")) {
				// Blank text splits into one empty string, which is skipped here, so the result is
				// an empty list.
				if (!id.isEmpty()) {
					ids.add(McKey.key(id));
				}
			}
		}
		return ids;
	}

	public static MiOpt<MiExpressionAttribute<McBooleanDataValue>> parseBooleanExpression(final MiOpt<String> text) {
		// An absent option becomes null, which the overload turns into none.
		return parseBooleanExpression(text.getElse(null));
	}

	public static MiOpt<MiExpressionAttribute<McBooleanDataValue>> parseBooleanExpression(final String text) {
		return parseAttribute(text, McBooleanDataValue.class);
	}

	static <T extends McDataValue> MiOpt<MiExpressionAttribute<T>> parseAttribute(final String text, final Class<T> type) {
		// Only null counts as missing; an empty string is still handed to the parser.
		if (text == null) {
			return McOpt.none();
		}
		return McOpt.<MiExpressionAttribute<T>> opt(new McExpressionAttribute<T>(text, parseExpression(text, type)));
	}

	/**
	 * The attribute's expression, or the given literal when the attribute is missing.
	 */
	static <T extends McDataValue> MiExpressionAttribute<T> parseAttribute(final String text, final Class<T> type, final String defaultText) {
		// The default text is parsed just like attribute text, so an invalid default fails in the
		// same way.
		final String source = text == null ? defaultText : text;
		return new McExpressionAttribute<T>(source, parseExpression(source, type));
	}

	public static <T extends McDataValue> MiExpression<T> parseExpression(final String text, final Class<T> type) {
		try {
			return McExpressionParser.parser(text, type).parse();
		} catch (final McParserException e) {
			// The offending text goes into the message so the faulty attribute can be found.
			throw McError.create("Invalid MDML expression: " + text, e);
		}
	}

	/**
	 * Expressions separated by top-level commas; commas inside parentheses or quotes do not
	 * separate.
	 */
	public static MiList<MiExpression<McDataValue>> parseExpressionList(final String text) {
		return parseExpressions(text);
	}

	static MiList<MiExpression<McDataValue>> parseExpressions(final String text) {
		final MiList<MiExpression<McDataValue>> expressions = McTypeSafe.createArrayList();
		if (text != null) {
			for (final String part : splitTopLevel(text)) {
				// Each part is parsed as a general data value; if one part is invalid, the whole
				// list fails with McError.
				expressions.add(parseExpression(part, McDataValue.class));
			}
		}
		return expressions;
	}

	/**
	 * The parts of a list separated by top-level commas, trimmed, empty parts left out.
	 */
	public static MiList<String> splitCells(final String text) {
		// Null gives a new empty list instead of failing in splitTopLevel.
		return text == null ? McTypeSafe.<String> createArrayList() : splitTopLevel(text);
	}

	static MiList<String> splitTopLevel(final String text) {
		final MiList<String> parts = McTypeSafe.createArrayList();
		// depth counts open parentheses, quote holds the opening quote character or 0, and start
		// is the index where the current part begins.
		int depth = 0;
		char quote = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (quote != 0) {
				// Only the same character closes a quote, so a double quote inside single quotes
				// is plain text.
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				addPart(parts, text.substring(start, i));
				start = i + 1;
			}
		}
		// Adds the text after the last comma; a trailing comma leaves an empty part that addPart
		// drops.
		addPart(parts, text.substring(start));
		return parts;
	}

	private static void addPart(final MiList<String> parts, final String part) {
		final String trimmed = part.trim();
		// Parts that are blank after trimming are dropped, so "a,,b" gives a and b.
		if (!trimmed.isEmpty()) {
			parts.add(trimmed);
		}
	}
}
