/*
 * Turns a text into an optional boolean expression. Missing or blank text gives none. A text the
 * parser rejects becomes an McError that names the text.
 */
package com.zalralix.api.expression;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public final class McBooleanExpressionUtil {

	private McBooleanExpressionUtil() {
	}

	/**
	 * None for a missing or blank text; a text that is no boolean expression throws McError.
	 */
	public static MiOpt<MiExpression<McBooleanDataValue>> parseBooleanExpression(final String text) {
		// Whitespace-only text such as "  " counts as blank and gives none rather than a parse
		// error.
		if(text == null || text.trim().isEmpty()) {
			return McOpt.none();
		}
		try {
			return McOpt.opt(McExpressionParser.parser(text, McBooleanDataValue.class).parse());
		} catch(final McParserException e) {
			// Only McParserException is wrapped; other runtime exceptions from the parser pass
			// through unchanged.
			throw McError.create("Invalid boolean expression: " + text, e);
		}
	}
}
