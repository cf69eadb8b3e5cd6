/*
 * Maps open-mode tokens and free-form expressions to optional boolean "closed" expressions, one
 * for create and one for update. Each constant parses its two strings once in its constructor. The
 * static block then indexes those results by constant name in two maps. The two static lookups
 * return the UNDEFINED result for null or empty input, a constant's stored expression when the
 * input matches a name, and otherwise negate the input by wrapping it as "not (...)" and parsing
 * that.
 */
package com.zalralix.client.pane.state.local.mdml.type;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiOptional;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public enum MeMdmlTypeOpen implements MiOptional {
	/**
	 * Each pair gives the create text, then the update text, of the closed expression; UNDEFINED's
	 * empty strings parse to none.
	 */
	ALWAYS("false","false"), NEVER("true","true"), CREATE("false","true"), UPDATE("true","false"), UNDEFINED("",""); 

	/**
	 * Filled by the static block below, which runs after every constant is constructed, so the
	 * constructor must not read these maps.
	 */
	private static MiMap<MiKey, MiOpt<MiExpression<McBooleanDataValue>>> closedTokenExpressionsCreate = McTypeSafe.<MiKey, MiOpt<MiExpression<McBooleanDataValue>>> createHashMap();
	private static MiMap<MiKey, MiOpt<MiExpression<McBooleanDataValue>>> closedTokenExpressionsUpdate = McTypeSafe.<MiKey, MiOpt<MiExpression<McBooleanDataValue>>> createHashMap();
	static {
		for (MeMdmlTypeOpen openToken : MeMdmlTypeOpen.values()) {
			closedTokenExpressionsCreate.putTS(McKey.key(openToken.name()), openToken.closedExpressionCreate);
			closedTokenExpressionsUpdate.putTS(McKey.key(openToken.name()), openToken.closedExpressionUpdate);
		}
	}

	private final MiOpt<MiExpression<McBooleanDataValue>> closedExpressionCreate;
	private final MiOpt<MiExpression<McBooleanDataValue>> closedExpressionUpdate;

	private MeMdmlTypeOpen(String expressionCreate, String expressionUpdate) {
		this.closedExpressionCreate =  getExpression(expressionCreate);
		this.closedExpressionUpdate = getExpression(expressionUpdate);
	}

	/**
	 * Null or empty text yields none; a parse failure becomes an McError, which for a constant's
	 * strings would abort enum initialization.
	 */
	private static MiOpt<MiExpression<McBooleanDataValue>> getExpression(String expressionString) {
		if(expressionString != null && expressionString.length() > 0) {
			McExpressionParser<McBooleanDataValue> expressionParser = McExpressionParser.<McBooleanDataValue> parser(expressionString, McBooleanDataValue.class).defaultValue(McBooleanDataValue.TRUE);
			try {
				return McOpt.<MiExpression<McBooleanDataValue>> opt(expressionParser.parse());
			} catch (McParserException e) {
				throw McError.create("Invalid expression (closed) " + expressionString, e);
			}
		}
		return McOpt.<MiExpression<McBooleanDataValue>> none();
		
	}

	@Override
	public boolean isDefined() {
		return !(this == UNDEFINED);
	}

	public static MiOpt<MiExpression<McBooleanDataValue>> getClosedExpressionCreate(String openTokenOrExpression) {
		if(openTokenOrExpression == null || openTokenOrExpression.length() == 0)
			return UNDEFINED.closedExpressionCreate;
		MiKey tokenKey = McKey.key(openTokenOrExpression);
		if(closedTokenExpressionsCreate.containsKeyTS(tokenKey))
			return closedTokenExpressionsCreate.getTS(tokenKey);
		// Example: "a > 1" is not a constant name, so "not (a > 1)" is parsed, building a new
		// expression on every call.
		String closeExpression = "not (" + openTokenOrExpression + ")";
		return getExpression(closeExpression);
	}

	public static MiOpt<MiExpression<McBooleanDataValue>> getClosedExpressionUpdate(String openTokenOrExpression) {
		if(openTokenOrExpression == null || openTokenOrExpression.length() == 0)
			return UNDEFINED.closedExpressionUpdate;
		MiKey tokenKey = McKey.key(openTokenOrExpression);
		if(closedTokenExpressionsUpdate.containsKeyTS(tokenKey))
			return closedTokenExpressionsUpdate.getTS(tokenKey);
		String closeExpression = "not (" + openTokenOrExpression + ")";
		return getExpression(closeExpression);
	}

}
