/*
 * Wraps a named MDML function whose body is a string-valued expression. The first constructor
 * parses source text with the given parameter keys and an empty unlimited string as default, and
 * it logs a parse failure and rethrows it as McError. The second constructor adopts an already
 * built expression with no parameters. getExpression hands out the expression, while the kept text
 * only feeds toString.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McStringFunction extends McAbstractMdmlFunction<McStringDataValue> {

	private static final Logger logger = LoggerFactory.getLogger(McStringFunction.class);
	/**
	 * Holds the source text as given, or the rendered expression tree when built from an
	 * expression; only toString reads it.
	 */
	private final String value;
	private final MiExpression<McStringDataValue> expression;

	public McStringFunction(final MiKey name, final MiList<MiKey> parameters, final String value) {
		super(name, parameters);
		this.value = value;
		final McStringDataValue defaultValue = McStringDataValue.createUnlimited("");
		try {
			// The parser receives the same parameter keys that the superclass records for this
			// function.
			this.expression = McExpressionParser.parser(value, McStringDataValue.class)
				.defaultValue(defaultValue).parameters(parameters)
				.parse();
		} catch (final McParserException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	public McStringFunction(final MiKey name, final MiExpression<McStringDataValue> expression) {
		super(name, McTypeSafe.emptyList());
		this.value = expression.getTree().toString();
		this.expression = expression;
	}

	@Override
	public MiExpression<McStringDataValue> getExpression() {
		return this.expression;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McStringFunction: [");
		sb.append(this.value);
		sb.append(']');
		return sb.toString();
	}

}
