/*
 * Wraps an expression that yields a date. The constructor parses the source text once, with the
 * given parameter names and a null date as the default value, and getExpression returns the
 * result. A malformed text is logged at error level and thrown again as an error, so the object is
 * never built without an expression.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McDateFunction extends McAbstractMdmlFunction<McDateDataValue> {

	private final String value;
	private final MiExpression<McDateDataValue> dateExpression;

	private static final Logger logger = LoggerFactory.getLogger(McDateFunction.class);

	public McDateFunction(MiKey name, MiList<MiKey> parameters, String value) {
		super(name, parameters);
		this.value = value;

		McDateDataValue defaultValue = McDateDataValue.getNull();

		try {
			dateExpression = McExpressionParser.parser(value, McDateDataValue.class).defaultValue(defaultValue).parameters(parameters).parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiExpression<McDateDataValue> getExpression() {
		return dateExpression;
	}

	/**
	 * Shows the source text rather than the parsed form, so log output matches what was written.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McDateFunction: [");
		sb.append(value);
		sb.append(']');
		return sb.toString();
	}

}
