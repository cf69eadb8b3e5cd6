package com.zalralix.api.query;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.expression.McExpression;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.MeBinaryOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;

/**
 * Builds the search expressions of field restrictions, e.g. "name like 'Sm*'" or
 * "date >= date('2024-01-01') and date <= date('2024-01-31')".
 */
public final class McRestrictionExpressionUtil {

	private McRestrictionExpressionUtil() {
	}

	/**
	 * One value: EQUALS compares; PREFIX matches the start of a text, or compares when equality is
	 * preferred; ALL_MATCHES matches any part of a text and everything for no text; BETWEEN with
	 * one value is an open range from it.
	 */
	public static MiExpression<McBooleanDataValue> createExpressionFromRestriction(final MeRestrictionOperator operator, final MiKey fieldName,
			final MiDataType type, final McDataValue value, final boolean preferEquals) {
		final boolean isText = type.isType(MiDataType.MeType.STRING) && value instanceof McStringDataValue && !value.isNull();
		switch (operator) {
		case PREFIX:
			return isText && !preferEquals ? like(fieldName, value.stringValue() + "*") : createLiteralFromRestriction(fieldName, type, value);
		case ALL_MATCHES:
			if (value.isNull() || isText && value.stringValue().isEmpty()) {
				return McExpressionUtil.TRUE;
			}
			return isText ? like(fieldName, "*" + value.stringValue() + "*") : createLiteralFromRestriction(fieldName, type, value);
		case BETWEEN:
			return compare(MeBinaryOperator.GREATER_OR_EQUAL, fieldName, value);
		default:
			return createLiteralFromRestriction(fieldName, type, value);
		}
	}

	/**
	 * A restriction typed as you go: texts take the given operator, other values must be equal.
	 */
	public static MiExpression<McBooleanDataValue> createExpressionFromRestriction(final MiKey fieldName, final MiDataType type, final McDataValue value,
			final boolean preferEquals, final MeRestrictionOperator stringOperator) {
		final MeRestrictionOperator operator = value instanceof McStringDataValue ? stringOperator : MeRestrictionOperator.EQUALS;
		return createExpressionFromRestriction(operator, fieldName, type, value, preferEquals);
	}

	/**
	 * Two values: BETWEEN is the closed range, a null bound leaving that side open; OR matches
	 * either value.
	 */
	public static MiExpression<McBooleanDataValue> createExpressionFromRestriction(final MeRestrictionOperator operator, final MiKey fieldName,
			final MiDataType type, final McDataValue first, final McDataValue second) {
		if (operator == MeRestrictionOperator.BETWEEN) {
			final MiExpression<McBooleanDataValue> from = first.isNull() ? McExpressionUtil.TRUE : compare(MeBinaryOperator.GREATER_OR_EQUAL, fieldName, first);
			final MiExpression<McBooleanDataValue> to = second.isNull() ? McExpressionUtil.TRUE : compare(MeBinaryOperator.LESS_OR_EQUAL, fieldName, second);
			return McExpressionUtil.and(from, to);
		}
		return McExpressionUtil.or(createLiteralFromRestriction(fieldName, type, first), createLiteralFromRestriction(fieldName, type, second));
	}

	/**
	 * Two restrictions joined: OR by "or", any other operator by "and".
	 */
	public static MiExpression<McBooleanDataValue> createExpressionFromRestriction(final MeRestrictionOperator operator, final MiKey fieldName,
			final MiDataType type, final MiExpression<McBooleanDataValue> first, final MiExpression<McBooleanDataValue> second) {
		return operator == MeRestrictionOperator.OR ? McExpressionUtil.or(first, second) : McExpressionUtil.and(first, second);
	}

	/**
	 * "field = value".
	 */
	public static MiExpression<McBooleanDataValue> createLiteralFromRestriction(final MiKey fieldName, final MiDataType type, final McDataValue value) {
		return compare(MeBinaryOperator.EQUALS, fieldName, value);
	}

	private static MiExpression<McBooleanDataValue> like(final MiKey fieldName, final String pattern) {
		return compare(MeBinaryOperator.LIKE, fieldName, McStringDataValue.createUnlimited(pattern));
	}

	private static MiExpression<McBooleanDataValue> compare(final MeBinaryOperator operator, final MiKey fieldName, final McDataValue value) {
		final McExpressionAstNode tree = new McBinaryOperation(operator, new McVariable(fieldName), new McLiteral(value));
		return McExpression.create(tree, McTypeSafe.<MiKey> emptyList(), McOpt.<McBooleanDataValue> none(), McBooleanDataValue.class);
	}
}
