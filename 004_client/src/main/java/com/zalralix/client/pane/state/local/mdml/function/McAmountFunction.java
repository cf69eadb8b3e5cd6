/*
 * Wraps an expression that yields an amount. The constructor parses the source text once, with the
 * given parameter names and a null amount as the default value. getExpression then returns that
 * parsed expression. A parse failure is logged and thrown again as an error, so no instance exists
 * without a parsed expression.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McAmountFunction extends McAbstractMdmlFunction<McAmountDataValue> {

	private final String value;
	private final MiExpression<McAmountDataValue> amountExpression;

	private static final Logger logger = LoggerFactory.getLogger(McAmountFunction.class);

	/**
	 * Parsing happens here rather than on first use, so a malformed text fails as soon as the
	 * function is built.
	 */
	public McAmountFunction(MiKey name, MiList<MiKey> parameters, String value) {
		super(name, parameters);
		this.value = value;

		McAmountDataValue defaultValue = McAmountDataValue.getNull();

		try {
			amountExpression = McExpressionParser.parser(value, McAmountDataValue.class).defaultValue(defaultValue).parameters(parameters).parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiExpression<McAmountDataValue> getExpression() {
		return amountExpression;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McAmountFunction: [");
		sb.append(value);
		sb.append(']');
		return sb.toString();
	}

}
