/*
 * Wraps an expression that yields a popup value, parsed once from source text with the given
 * parameter names. getExpression returns the parsed expression, and toString shows the source
 * text. A parse failure is logged and thrown again as an error from the constructor.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McPopupFunction extends McAbstractMdmlFunction<McPopupDataValue> {

	private final String value;
	private final MiExpression<McPopupDataValue> popupExpression;

	private static final Logger logger = LoggerFactory.getLogger(McPopupFunction.class);

	public McPopupFunction(MiKey name, MiList<MiKey> parameters, String value) {
		super(name, parameters);
		this.value = value;

		try {
			// Unlike the amount, boolean, date, integer and real functions, this one passes no
			// default value to the parser.
			popupExpression = McExpressionParser.parser(value, McPopupDataValue.class).parameters(parameters).parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiExpression<McPopupDataValue> getExpression() {
		return popupExpression;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McPopupFunction: [");
		sb.append(value);
		sb.append(']');
		return sb.toString();
	}

}
