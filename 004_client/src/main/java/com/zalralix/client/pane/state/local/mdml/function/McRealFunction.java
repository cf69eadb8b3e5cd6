/*
 * Wraps an expression that yields a real number. It is parsed once in the constructor from source
 * text, with the given parameter names and a null real as the default value, and getExpression
 * returns it. A malformed text is logged and thrown as an error, so every constructed instance
 * holds a parsed expression.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McRealFunction extends McAbstractMdmlFunction<McRealDataValue> {

	private final String value;
	private final MiExpression<McRealDataValue> realExpression;

	private static final Logger logger = LoggerFactory.getLogger(McRealFunction.class);

	public McRealFunction(MiKey name, MiList<MiKey> parameters, String value) {
		super(name, parameters);
		this.value = value;

		McRealDataValue defaultValue = McRealDataValue.getNull();

		try {
			realExpression = McExpressionParser.parser(value, McRealDataValue.class).defaultValue(defaultValue).parameters(parameters).parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiExpression<McRealDataValue> getExpression() {
		return realExpression;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McRealFunction: [");
		sb.append(value);
		sb.append(']');
		return sb.toString();
	}

}
