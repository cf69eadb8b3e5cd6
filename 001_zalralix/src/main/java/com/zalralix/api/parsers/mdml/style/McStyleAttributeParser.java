/*
 * Turns a style attribute into style invocations. Each cell that McMdmlParserUtility.splitCells
 * yields becomes a style name plus a list of parsed argument expressions, held in an McInvocation.
 */
package com.zalralix.api.parsers.mdml.style;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Reads a style attribute: style names separated by commas, each with its arguments in
 * parentheses when it takes any, e.g. "bold, warning(Amount > 1000)".
 */
public final class McStyleAttributeParser {

	private McStyleAttributeParser() {
	}

	public static MiList<MiMdmlStyleInvocation> parse(final String styleAttribute) {
		final MiList<MiMdmlStyleInvocation> invocations = McTypeSafe.createArrayList();
		for (final String invocation : McMdmlParserUtility.splitCells(styleAttribute)) {
			// The first '(' splits the name from the arguments. In "warning(Amount > 1000)" open
			// is 7, so the name is "warning" and the text between that parenthesis and the final
			// ')' is "Amount > 1000".
			final int open = invocation.indexOf('(');
			if (open < 0) {
				// Without a parenthesis the whole cell is the name, and the argument list is
				// empty.
				invocations.add(new McInvocation(McKey.key(invocation), McTypeSafe.<MiExpression<McDataValue>> createArrayList()));
			} else if (invocation.endsWith(")")) {
				invocations.add(new McInvocation(McKey.key(invocation.substring(0, open).trim()),
						McMdmlParserUtility.parseExpressionList(invocation.substring(open + 1, invocation.length() - 1))));
			} else {
				// A '(' without a ')' at the end, as in "warning(Amount", is rejected.
				throw McError.create("Invalid style: " + invocation);
			}
		}
		return invocations;
	}

	private static final class McInvocation implements MiMdmlStyleInvocation {
		private final MiKey styleName;
		private final MiList<MiExpression<McDataValue>> arguments;

		McInvocation(final MiKey styleName, final MiList<MiExpression<McDataValue>> arguments) {
			this.styleName = styleName;
			this.arguments = arguments;
		}

		@Override
		public MiKey getStyleName() {
			return this.styleName;
		}

		@Override
		public MiList<MiExpression<McDataValue>> getArguments() {
			return this.arguments;
		}

		@Override
		public String toString() {
			// Prints the name followed by the argument list's own rendering.
			return this.styleName.asString() + this.arguments;
		}
	}
}
