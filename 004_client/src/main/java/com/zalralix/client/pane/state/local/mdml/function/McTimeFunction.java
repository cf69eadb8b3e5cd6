/*
 * Builds a named MDML function from the source text of a time-valued expression, parsing it at
 * construction with the given parameter keys and a null time value as default. A parse failure is
 * logged at error level and rethrown as McError, so the constructor never returns an instance
 * without a parsed expression. The kept text serves only toString.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Time-valued MDML function parsed from an expression.
 */
public class McTimeFunction extends McAbstractMdmlFunction<McTimeDataValue> {

	private static final Logger logger = LoggerFactory.getLogger(McTimeFunction.class);
	private final String value;
	private final MiExpression<McTimeDataValue> expression;

	public McTimeFunction(final MiKey name, final MiList<MiKey> parameters, final String value) {
		super(name, parameters);
		this.value = value;
		// The null time value is the default handed to the parser, where the string variant uses
		// an empty string.
		final McTimeDataValue defaultValue = McTimeDataValue.getNull();
		try {
			this.expression = McExpressionParser.parser(value, McTimeDataValue.class)
				.defaultValue(defaultValue).parameters(parameters)
				.parse();
		} catch (final McParserException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiExpression<McTimeDataValue> getExpression() {
		return this.expression;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McTimeFunction: [");
		sb.append(this.value);
		sb.append(']');
		return sb.toString();
	}

}
