/*
 * Holds a boolean condition parsed from source text, with FALSE passed to the parser as the
 * default value, and checks it against an evaluation context. isSatisfied runs the parsed
 * expression; on any failure it falls back to the expression's default when one is defined. and
 * combines two conditions by building new source text and parsing it into a fresh function. The
 * raw text is kept because combination works on text, not on parsed trees.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McBooleanFunction extends McAbstractMdmlFunction<McBooleanDataValue> implements MiBooleanFunction {
	private final String value;
	private final MiEvaluable<McBooleanDataValue> booleanExpression;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static final MiList<McDataValue> NOARGS = McTypeSafe.createArrayList(0);
	private static final Logger logger = LoggerFactory.getLogger(McBooleanFunction.class);
	private static final String AND_OPERATOR = " and ";

	public McBooleanFunction(MiKey name, MiList<MiKey> parameters, String value) {
		super(name, parameters);
		this.value = value;

		McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;

		try {
			booleanExpression = McExpressionParser.parser(value, McBooleanDataValue.class).defaultValue(defaultValue).parameters(parameters).parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	@Override
	public MiEvaluable<McBooleanDataValue> getExpression() {
		return booleanExpression;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean isSatisfied(MiEvaluationContext env) {
		return isSatisfied(env, NOARGS);
	}

	@Override
	public boolean isSatisfied(MiEvaluationContext env, MiList<McDataValue> arguments) {
		// Any exception is caught, not only evaluation errors. The failure is logged only at debug
		// level, and the caller gets either the default's boolean or a new error that wraps the
		// cause.
		try {
			return booleanExpression.eval(env, arguments).booleanValue();
		} catch(final Exception e) {
			if(logger.isDebugEnabled()) {
				logger.debug("Evaluation of {} failed: [{}]", value, e.getMessage());
			}
			// If the expression reports a defined default, such as the FALSE supplied by the
			// constructor, that value answers the check; otherwise the failure is thrown as an
			// error.
			if(booleanExpression.getDefaultValue().isDefined()) {
				return booleanExpression.getDefaultValue().get().booleanValue();
			} else {
				throw McError.create("An error occurred during evaluation and no default value was specified: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public MiBooleanFunction and(MiBooleanFunction function) {
		// Joins the source texts and parses the result again, so "a" and "b" gives "(a) and (b)".
		// Each operand is wrapped in parentheses, so precedence within an operand cannot regroup it.
		// Parameters of both functions are appended in order, duplicates included, and the new
		// function has an undefined name.
		String newValue = "(".concat(value).concat(")").concat(AND_OPERATOR).concat("(").concat(function.getValue()).concat(")");
		// A fresh list is built, so neither operand's parameter list is changed by the additions
		// below.
		MiList<MiKey> newParameters = McTypeSafe.createArrayList();
		newParameters.addAll(getParameters());
		newParameters.addAll(function.getParameters());
		return new McBooleanFunction(McKey.undefined(), newParameters, newValue);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McBooleanFunction: [");
		sb.append(value);
		sb.append(']');
		return sb.toString();
	}

}
