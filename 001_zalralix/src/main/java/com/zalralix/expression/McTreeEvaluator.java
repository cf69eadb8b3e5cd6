/*
 * Walks expression trees recursively in three ways. evaluate computes a data value.
 * partiallyEvaluate rebuilds the tree with each subtree it can compute replaced by a literal.
 * typeCheck rebuilds it with literals converted to the type of the variable they are compared
 * with. Names are read only through the context or type resolver passed in, and the class keeps no
 * state; partial evaluation reuses evaluate to fold operations whose operands became literals, so
 * both paths share the same arithmetic, comparison and pattern rules.
 */
package com.zalralix.expression;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.data.type.MiDataType.MeType;
import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McUnaryOperation;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.MeBinaryOperator;
import com.zalralix.expression.ast.MeBooleanOperator;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiTypeResolver;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Evaluates, partially evaluates and type-checks expression trees over data values.
 */
final class McTreeEvaluator {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private McTreeEvaluator() {
	}

	/**
	 * Dispatches on the node's class; any node not matched by the first four checks is cast to a
	 * binary operation. Operands and arguments are evaluated left to right before their operation,
	 * except that boolean operations may skip their right side.
	 */
	static McDataValue evaluate(final McExpressionAstNode node, final MiEvaluationContext context) throws McEvaluatorException {
		if (node instanceof McLiteral) {
			return ((McLiteral) node).getValue();
		}
		if (node instanceof McVariable) {
			final McVariable variable = (McVariable) node;
			// A resolver answer without a value counts as an unknown name, so evaluation stops
			// instead of substituting anything.
			final MiOpt<McDataValue> value = context.getVariableResolver().resolveVariable(variable.getVariableName()).getValue();
			if (value.isNone()) {
				throw new McInvalidKeyException(variable.getVariableName());
			}
			return value.get();
		}
		if (node instanceof McFunctionCall) {
			final McFunctionCall call = (McFunctionCall) node;
			// Every argument is evaluated before the function is looked up, so an error in an
			// argument is reported even when the function name is unknown.
			final MiList<McDataValue> arguments = McTypeSafe.createArrayList(call.getArguments().size());
			for (final McExpressionAstNode argument : call.getArguments()) {
				arguments.add(evaluate(argument, context));
			}
			return call(call, arguments, context);
		}
		if (node instanceof McBooleanOperation) {
			final McBooleanOperation operation = (McBooleanOperation) node;
			final boolean left = toBoolean(evaluate(operation.getLeftOperand(), context), operation);
			// Short-circuit: for AND a false left side, for OR a true one, decides the result and
			// the right operand is never evaluated, so errors or unknown variables there go
			// unnoticed; e.g. false and x gives false without resolving x.
			if (operation.getOperator() == MeBooleanOperator.AND ? !left : left) {
				return McBooleanDataValue.create(left);
			}
			// Here the right operand alone decides the result, and it too must be a boolean.
			return McBooleanDataValue.create(toBoolean(evaluate(operation.getRightOperand(), context), operation));
		}
		if (node instanceof McUnaryOperation) {
			final McUnaryOperation operation = (McUnaryOperation) node;
			return unary(operation, evaluate(operation.getOperand(), context));
		}
		final McBinaryOperation operation = (McBinaryOperation) node;
		final McDataValue left = evaluate(operation.getLeftOperand(), context);
		final McDataValue right = evaluate(operation.getRightOperand(), context);
		// Both operands are already evaluated, so comparisons and arithmetic never short-circuit.
		// ArithmeticException from the exact Math and BigDecimal calls and ClassCastException from
		// decimal become evaluator errors naming the operation.
		try {
			return binary(operation, left, right);
		} catch (final ArithmeticException | ClassCastException e) {
			throw new McEvaluatorException("Cannot evaluate '" + operation + "': " + e.getMessage(), e);
		}
	}

	private static McDataValue call(final McFunctionCall call, final MiList<McDataValue> arguments, final MiEvaluationContext context)
			throws McEvaluatorException {
		final MiOpt<MiEvaluable<? extends McDataValue>> function = context.getFunctionResolver().resolveFunction(call.getFunctionName());
		if (function.isNone()) {
			throw new McEvaluatorException("Unknown function '" + call.getFunctionName().asString() + "'");
		}
		// Unchecked failures inside the function are wrapped with the function's name; a
		// McEvaluatorException thrown by the function passes through unchanged.
		try {
			return function.get().eval(context, arguments);
		} catch (final RuntimeException e) {
			throw new McEvaluatorException("Function '" + call.getFunctionName().asString() + "' failed: " + e.getMessage(), e);
		}
	}

	/**
	 * With strict false, a part whose evaluation fails is kept as it is instead of failing.
	 */
	static McExpressionAstNode partiallyEvaluate(final McExpressionAstNode node, final MiEvaluationContext context, final boolean strict)
			throws McEvaluatorException {
		if (node instanceof McLiteral) {
			return node;
		}
		if (node instanceof McVariable) {
			// Unlike evaluate, an unknown variable is no error here: it stays in the tree as a
			// variable node.
			final MiOpt<McDataValue> value = context.getVariableResolver().resolveVariable(((McVariable) node).getVariableName()).getValue();
			return value.isDefined() ? new McLiteral(value.get()) : node;
		}
		if (node instanceof McFunctionCall) {
			final McFunctionCall call = (McFunctionCall) node;
			final List<McExpressionAstNode> arguments = McTypeSafe.createArrayList();
			final MiList<McDataValue> values = McTypeSafe.createArrayList();
			for (final McExpressionAstNode argument : call.getArguments()) {
				final McExpressionAstNode partial = partiallyEvaluate(argument, context, strict);
				arguments.add(partial);
				if (partial instanceof McLiteral) {
					values.add(((McLiteral) partial).getValue());
				}
			}
			// The call is made only when every argument became a literal and the function is
			// known; a call without arguments qualifies too, since both counts are zero.
			// Otherwise, or when a lenient call fails, the call is rebuilt from the partially
			// evaluated arguments.
			if (values.size() == arguments.size() && context.getFunctionResolver().resolveFunction(call.getFunctionName()).isDefined()) {
				try {
					return new McLiteral(call(call, values, context));
				} catch (final McEvaluatorException e) {
					if (strict) {
						throw e;
					}
				}
			}
			return new McFunctionCall(call.getFunctionName(), arguments);
		}
		if (node instanceof McBooleanOperation) {
			return partialBoolean((McBooleanOperation) node, context, strict);
		}
		if (node instanceof McUnaryOperation) {
			final McUnaryOperation operation = (McUnaryOperation) node;
			final McExpressionAstNode operand = partiallyEvaluate(operation.getOperand(), context, strict);
			final McUnaryOperation partial = new McUnaryOperation(operation.isNot(), operand);
			// Folding reuses evaluate on the rebuilt node, whose operand is now a literal.
			return operand instanceof McLiteral ? fold(partial, context, strict) : partial;
		}
		final McBinaryOperation operation = (McBinaryOperation) node;
		final McExpressionAstNode left = partiallyEvaluate(operation.getLeftOperand(), context, strict);
		final McExpressionAstNode right = partiallyEvaluate(operation.getRightOperand(), context, strict);
		final McBinaryOperation partial = new McBinaryOperation(operation.getOperator(), left, right);
		// A binary operation is folded only when both sides became literals; e.g. 2 * 3 + x yields
		// the literal 6 plus the variable x.
		return left instanceof McLiteral && right instanceof McLiteral ? fold(partial, context, strict) : partial;
	}

	/**
	 * Simplifies AND and OR by their constant sides: a deciding constant (false for AND, true for
	 * OR) replaces the whole operation, while a neutral one (true for AND, false for OR) drops out
	 * and leaves the other side.
	 */
	private static McExpressionAstNode partialBoolean(final McBooleanOperation operation, final MiEvaluationContext context, final boolean strict)
			throws McEvaluatorException {
		final boolean isAnd = operation.getOperator() == MeBooleanOperator.AND;
		final McExpressionAstNode left = partiallyEvaluate(operation.getLeftOperand(), context, strict);
		final MiOpt<Boolean> leftValue = constantBoolean(left, operation, strict);
		// The right side is not even partially evaluated here, matching the short-circuit in
		// evaluate.
		if (leftValue.isDefined() && leftValue.get().booleanValue() != isAnd) {
			// false and x, true or x
			return left;
		}
		final McExpressionAstNode right = partiallyEvaluate(operation.getRightOperand(), context, strict);
		final MiOpt<Boolean> rightValue = constantBoolean(right, operation, strict);
		// The left side is the neutral constant, so the result is just the right side, e.g. true
		// and x gives x.
		if (leftValue.isDefined()) {
			return right;
		}
		if (rightValue.isDefined()) {
			// E.g. x and true gives x, while x or true gives the literal true and discards x,
			// including any unresolved variables in it.
			return rightValue.get().booleanValue() == isAnd ? left : right;
		}
		return new McBooleanOperation(operation.getOperator(), left, right);
	}

	/**
	 * Only boolean literals count as constants. A literal of another type makes toBoolean throw in
	 * strict mode; in lenient mode it just counts as not constant and stays in the tree.
	 */
	private static MiOpt<Boolean> constantBoolean(final McExpressionAstNode node, final McExpressionAstNode operation, final boolean strict)
			throws McEvaluatorException {
		if (node instanceof McLiteral) {
			final McDataValue value = ((McLiteral) node).getValue();
			if (value instanceof McBooleanDataValue) {
				return com.zalralix.util.McOpt.opt(Boolean.valueOf(value.booleanValue()));
			}
			if (strict) {
				toBoolean(value, operation);
			}
		}
		return com.zalralix.util.McOpt.none();
	}

	/**
	 * Expects a node whose operands are already literals, so evaluate resolves no variables. In
	 * lenient mode an error such as division by zero leaves the operation unfolded in the tree.
	 */
	private static McExpressionAstNode fold(final McExpressionAstNode node, final MiEvaluationContext context, final boolean strict)
			throws McEvaluatorException {
		try {
			return new McLiteral(evaluate(node, context));
		} catch (final McEvaluatorException e) {
			if (strict) {
				throw e;
			}
			return node;
		}
	}

	/**
	 * Converts literals compared with variables of a known type to that type.
	 */
	static McExpressionAstNode typeCheck(final McExpressionAstNode node, final MiTypeResolver typeResolver) throws McEvaluatorException {
		if (node instanceof McBooleanOperation) {
			final McBooleanOperation operation = (McBooleanOperation) node;
			return new McBooleanOperation(operation.getOperator(), typeCheck(operation.getLeftOperand(), typeResolver),
					typeCheck(operation.getRightOperand(), typeResolver));
		}
		if (node instanceof McUnaryOperation) {
			final McUnaryOperation operation = (McUnaryOperation) node;
			return new McUnaryOperation(operation.isNot(), typeCheck(operation.getOperand(), typeResolver));
		}
		if (node instanceof McFunctionCall) {
			final McFunctionCall call = (McFunctionCall) node;
			final List<McExpressionAstNode> arguments = McTypeSafe.createArrayList();
			for (final McExpressionAstNode argument : call.getArguments()) {
				arguments.add(typeCheck(argument, typeResolver));
			}
			return new McFunctionCall(call.getFunctionName(), arguments);
		}
		if (node instanceof McBinaryOperation) {
			final McBinaryOperation operation = (McBinaryOperation) node;
			McExpressionAstNode left = typeCheck(operation.getLeftOperand(), typeResolver);
			McExpressionAstNode right = typeCheck(operation.getRightOperand(), typeResolver);
			// Only a direct comparison of a variable with a literal is converted. LIKE is left out
			// because like needs its right side to stay a string pattern; comparisons of two
			// variables or of computed operands such as x + 1 stay as they are.
			if (operation.getOperator().isComparison() && operation.getOperator() != MeBinaryOperator.LIKE) {
				if (left instanceof McVariable && right instanceof McLiteral) {
					right = convert((McLiteral) right, typeResolver.resolveDataType(((McVariable) left).getVariableName()), left);
				} else if (right instanceof McVariable && left instanceof McLiteral) {
					left = convert((McLiteral) left, typeResolver.resolveDataType(((McVariable) right).getVariableName()), right);
				}
			}
			return new McBinaryOperation(operation.getOperator(), left, right);
		}
		// Literals and variables come back unchanged.
		return node;
	}

	private static McExpressionAstNode convert(final McLiteral literal, final MiOpt<MiDataType> type, final McExpressionAstNode variable)
			throws McEvaluatorException {
		// The literal is kept as it is when the resolver does not know the variable's type, when
		// the kinds already match, or when both sides are numeric, since equality and ordering
		// handle mixed numbers themselves.
		if (type.isNone() || literal.getValue().getType().isSameKind(type.get()) || isNumeric(literal.getValue()) && isNumeric(type.get().getType())) {
			return literal;
		}
		final McDataValue value = literal.getValue();
		if (type.get().isType(MeType.POPUP) && value instanceof McPopupDataValue) {
			return literal;
		}
		// Strings, integers and reals are re-parsed from their text form by the variable's type,
		// e.g. an integer literal compared with a text variable becomes text; a text the type
		// cannot parse is reported as not comparable.
		if (value instanceof McStringDataValue || value instanceof McIntegerDataValue || value instanceof McRealDataValue) {
			try {
				return new McLiteral(type.get().parse(value.getAsString()));
			} catch (final RuntimeException e) {
				throw new McEvaluatorException("Cannot compare " + variable + " of type " + type.get() + " with " + literal, e);
			}
		}
		// Any other literal type, such as a boolean compared with a date variable, cannot be
		// converted.
		throw new McEvaluatorException("Cannot compare " + variable + " of type " + type.get() + " with " + literal + " of type " + value.getType());
	}

	/**
	 * Used both for its result and, from constantBoolean, only for the type error it throws; where
	 * names the node in the message.
	 */
	static boolean toBoolean(final McDataValue value, final McExpressionAstNode where) throws McEvaluatorException {
		if (!(value instanceof McBooleanDataValue)) {
			throw new McEvaluatorException("Type error in '" + where + "': expected a boolean, got " + value.getType());
		}
		return value.booleanValue();
	}

	private static McDataValue unary(final McUnaryOperation operation, final McDataValue value) throws McEvaluatorException {
		if (operation.isNot()) {
			return McBooleanDataValue.create(!toBoolean(value, operation));
		}
		// A null numeric value stays null under negation instead of failing.
		if (value.isNull() && isNumeric(value)) {
			return value;
		}
		if (value instanceof McIntegerDataValue) {
			return McIntegerDataValue.create(-((McIntegerDataValue) value).intValue());
		}
		if (value instanceof McRealDataValue) {
			return McRealDataValue.create(((McRealDataValue) value).decimalValue().negate());
		}
		if (value instanceof McAmountDataValue) {
			return McAmountDataValue.create(-((McAmountDataValue) value).longValue());
		}
		// The right value is null, so the message names only the operand's type.
		throw typeError(operation, value, null);
	}

	private static McDataValue binary(final McBinaryOperation operation, final McDataValue left, final McDataValue right) throws McEvaluatorException {
		switch (operation.getOperator()) {
		case EQUALS:
			return McBooleanDataValue.create(areEqual(operation, left, right));
		case NOT_EQUALS:
			return McBooleanDataValue.create(!areEqual(operation, left, right));
		case LESS:
			return McBooleanDataValue.create(compare(operation, left, right) < 0);
		case LESS_OR_EQUAL:
			return McBooleanDataValue.create(compare(operation, left, right) <= 0);
		case GREATER:
			return McBooleanDataValue.create(compare(operation, left, right) > 0);
		case GREATER_OR_EQUAL:
			return McBooleanDataValue.create(compare(operation, left, right) >= 0);
		case LIKE:
			return McBooleanDataValue.create(like(operation, left, right));
		default:
			return arithmetic(operation, left, right);
		}
	}

	private static boolean areEqual(final McBinaryOperation operation, final McDataValue left, final McDataValue right) throws McEvaluatorException {
		// Values of the same kind decide by their own equals, nulls included; the rules below
		// apply only to mixed kinds.
		if (left.getType().isSameKind(right.getType())) {
			return left.equals(right);
		}
		// Across kinds a null equals only another null; this is checked first, so mixed nulls
		// never reach the numeric comparison.
		if (left.isNull() || right.isNull()) {
			return left.isNull() && right.isNull();
		}
		if (isNumeric(left) && isNumeric(right)) {
			// Numbers compare by value regardless of scale, so integer 2 equals real 2.0; amounts
			// take part with their raw long value.
			return decimal(left).compareTo(decimal(right)) == 0;
		}
		if (left instanceof McPopupDataValue && right instanceof McStringDataValue) {
			// A popup matches a string by its literal name, ignoring case, or by its number as
			// text when it has no name; e.g. a nameless popup 3 equals "3".
			return literalName((McPopupDataValue) left).equalsIgnoreCase(right.stringValue());
		}
		if (right instanceof McPopupDataValue && left instanceof McStringDataValue) {
			return literalName((McPopupDataValue) right).equalsIgnoreCase(left.stringValue());
		}
		throw typeError(operation, left, right);
	}

	private static String literalName(final McPopupDataValue popup) {
		return popup.getLiteralName().isDefined() ? popup.getLiteralName().asString() : Integer.toString(popup.getValue());
	}

	private static int compare(final McBinaryOperation operation, final McDataValue left, final McDataValue right) throws McEvaluatorException {
		// Same-kind values, null or not, use their own ordering.
		if (left.getType().isSameKind(right.getType())) {
			return left.compareTo(right);
		}
		if (isNumeric(left) && isNumeric(right)) {
			// Mixed numeric nulls order before any number and two nulls are equal: for a null left
			// and a non-null right, Boolean.compare(false, true) gives -1. Popups and strings can
			// be tested for equality but not ordered against each other.
			if (left.isNull() || right.isNull()) {
				return Boolean.compare(!left.isNull(), !right.isNull());
			}
			return decimal(left).compareTo(decimal(right));
		}
		throw typeError(operation, left, right);
	}

	private static boolean like(final McBinaryOperation operation, final McDataValue left, final McDataValue right) throws McEvaluatorException {
		// The pattern must be a string; the text may be a string, a popup or any number.
		if (!(right instanceof McStringDataValue) || !(left instanceof McStringDataValue || left instanceof McPopupDataValue || isNumeric(left))) {
			throw typeError(operation, left, right);
		}
		// A null text matches no pattern, not even *.
		if (left.isNull()) {
			return false;
		}
		// a number matches by its text (a search for "2*" finds 2, 20, 215)
		final String text = left instanceof McPopupDataValue ? literalName((McPopupDataValue) left) : isNumeric(left) ? left.getAsString() : left.stringValue();
		final StringBuilder regex = new StringBuilder();
		// Each * becomes .* and each ? a single ., and every other character is quoted on its own
		// so regex metacharacters match literally; e.g. a?c* gives \Qa\E.\Qc\E.* , which matches
		// ABCDEF.
		for (final char c : right.stringValue().toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// matches needs the whole text to fit the pattern; DOTALL lets the wildcards span line
		// breaks, and case is ignored for all Unicode letters.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(text).matches();
	}

	private static McDataValue arithmetic(final McBinaryOperation operation, final McDataValue left, final McDataValue right)
			throws McEvaluatorException {
		final MeBinaryOperator operator = operation.getOperator();
		// Plus with a string on either side concatenates both stringValue results; this runs
		// before the null checks, so a null string operand also takes this path.
		if (operator == MeBinaryOperator.PLUS && (left instanceof McStringDataValue || right instanceof McStringDataValue)) {
			return McStringDataValue.createUnlimited(left.stringValue() + right.stringValue());
		}
		if (left.isNull() || right.isNull()) {
			// A null among numbers, or any null when a date or time is on the left, makes the
			// result that null operand: the left one if it is null, otherwise the right one.
			if (isNumeric(left) && isNumeric(right) || left instanceof McDateDataValue || left instanceof McTimeDataValue) {
				return left.isNull() ? left : right;
			}
			throw typeError(operation, left, right);
		}
		if (left instanceof McIntegerDataValue && right instanceof McIntegerDataValue) {
			// Both ints are widened to long so sums, differences and products cannot wrap; integer
			// then rejects results outside the int range.
			final long a = ((McIntegerDataValue) left).intValue();
			final long b = ((McIntegerDataValue) right).intValue();
			switch (operator) {
			case PLUS:
				return integer(operation, a + b);
			case MINUS:
				return integer(operation, a - b);
			case TIMES:
				return integer(operation, a * b);
			default:
				// The default branch divides. An exact quotient stays an integer, otherwise the
				// result is a real: 6 / 3 gives integer 2, 7 / 2 gives real 3.5, and
				// Integer.MIN_VALUE / -1 fails as an overflow.
				if (b == 0) {
					throw new McEvaluatorException("Division by zero in '" + operation + "'");
				}
				return a % b == 0 ? integer(operation, a / b) : McRealDataValue.create(divide(BigDecimal.valueOf(a), BigDecimal.valueOf(b)));
			}
		}
		// Amounts must be on the left: amount plus or minus amount, amount times integer, and
		// amount divided by amount or integer are allowed; an integer on the left, or amount times
		// amount, ends in a type error.
		if (left instanceof McAmountDataValue && (right instanceof McAmountDataValue || right instanceof McIntegerDataValue)) {
			final long a = ((McAmountDataValue) left).longValue();
			final boolean amounts = right instanceof McAmountDataValue;
			final long b = amounts ? ((McAmountDataValue) right).longValue() : ((McIntegerDataValue) right).intValue();
			if (amounts && operator == MeBinaryOperator.PLUS) {
				// addExact and its siblings throw ArithmeticException on long overflow, which
				// evaluate reports as an evaluator error.
				return McAmountDataValue.create(Math.addExact(a, b));
			}
			if (amounts && operator == MeBinaryOperator.MINUS) {
				return McAmountDataValue.create(Math.subtractExact(a, b));
			}
			if (!amounts && operator == MeBinaryOperator.TIMES) {
				return McAmountDataValue.create(Math.multiplyExact(a, b));
			}
			if (operator == MeBinaryOperator.DIVIDE) {
				if (b == 0) {
					throw new McEvaluatorException("Division by zero in '" + operation + "'");
				}
				// Amount by amount is a unitless ratio and becomes a real; amount by integer stays
				// an amount, rounded to a whole unit with halves away from zero: 7 / 2 gives 4, -7
				// / 2 gives -4.
				return amounts ? McRealDataValue.create(divide(BigDecimal.valueOf(a), BigDecimal.valueOf(b)))
						: McAmountDataValue.create(BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 0, RoundingMode.HALF_UP).longValueExact());
			}
			throw typeError(operation, left, right);
		}
		// Reached only with at least one real, since two integers have already returned above; the
		// sum, difference and product are exact.
		if (isDecimal(left) && isDecimal(right)) {
			final BigDecimal a = decimal(left);
			final BigDecimal b = decimal(right);
			switch (operator) {
			case PLUS:
				return McRealDataValue.create(a.add(b));
			case MINUS:
				return McRealDataValue.create(a.subtract(b));
			case TIMES:
				return McRealDataValue.create(a.multiply(b));
			default:
				// The test uses signum, so a real zero of any scale, such as 0.00, is caught.
				if (b.signum() == 0) {
					throw new McEvaluatorException("Division by zero in '" + operation + "'");
				}
				return McRealDataValue.create(divide(a, b));
			}
		}
		// A date moves by whole days: plus adds them, the other allowed operator subtracts them.
		if (left instanceof McDateDataValue && right instanceof McIntegerDataValue && operator != MeBinaryOperator.TIMES && operator != MeBinaryOperator.DIVIDE) {
			final int days = ((McIntegerDataValue) right).intValue();
			return McDateDataValue.create(((McDateDataValue) left).getDate().plusDays(operator == MeBinaryOperator.PLUS ? days : -days));
		}
		if (left instanceof McDateDataValue && right instanceof McDateDataValue && operator == MeBinaryOperator.MINUS) {
			// Counts the days from the right date to the left one, so the result is positive when
			// the left date is later.
			return integer(operation, ChronoUnit.DAYS.between(((McDateDataValue) right).getDate(), ((McDateDataValue) left).getDate()));
		}
		if (left instanceof McTimeDataValue && right instanceof McTimeDataValue && (operator == MeBinaryOperator.PLUS || operator == MeBinaryOperator.MINUS)) {
			final long sign = operator == MeBinaryOperator.PLUS ? 1 : -1;
			// Times are added or subtracted as total seconds and passed on as a seconds count; a
			// result beyond the int range fails in toIntExact. E.g. 1:30:00 plus 0:45:00 gives
			// 5400 + 2700 = 8100 seconds.
			return McTimeDataValue.create(0, 0, Math.toIntExact(seconds((McTimeDataValue) left) + sign * seconds((McTimeDataValue) right)));
		}
		throw typeError(operation, left, right);
	}

	private static long seconds(final McTimeDataValue time) {
		// The long factors keep the multiplication from overflowing int.
		return time.getHours() * 3600L + time.getMinutes() * 60L + time.getSeconds();
	}

	private static McIntegerDataValue integer(final McBinaryOperation operation, final long value) throws McEvaluatorException {
		// Guards the narrowing cast below, which would otherwise wrap silently.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			throw new McEvaluatorException("Integer overflow in '" + operation + "'");
		}
		return McIntegerDataValue.create((int) value);
	}

	private static BigDecimal divide(final BigDecimal a, final BigDecimal b) {
		// DECIMAL64 keeps 16 significant digits, so non-terminating quotients do not throw, and
		// trailing zeros are stripped; e.g. 1 / 3 gives 0.3333333333333333 and 10 / 4 gives 2.5.
		return a.divide(b, MathContext.DECIMAL64).stripTrailingZeros();
	}

	/**
	 * Unlike isNumeric, this excludes amounts, which follow their own rules in arithmetic.
	 */
	private static boolean isDecimal(final McDataValue value) {
		return value instanceof McIntegerDataValue || value instanceof McRealDataValue;
	}

	private static boolean isNumeric(final McDataValue value) {
		// Decides by the value's declared type, so it also classifies null values.
		return isNumeric(value.getType().getType());
	}

	private static boolean isNumeric(final MeType type) {
		return type == MeType.INTEGER || type == MeType.REAL || type == MeType.AMOUNT;
	}

	/**
	 * Amounts convert from their raw long; anything that is neither integer nor amount is cast to
	 * a real, so callers check isNumeric or isDecimal first.
	 */
	private static BigDecimal decimal(final McDataValue value) {
		if (value instanceof McIntegerDataValue) {
			return BigDecimal.valueOf(((McIntegerDataValue) value).intValue());
		}
		if (value instanceof McAmountDataValue) {
			return BigDecimal.valueOf(((McAmountDataValue) value).longValue());
		}
		return ((McRealDataValue) value).decimalValue();
	}

	private static McEvaluatorException typeError(final McExpressionAstNode where, final McDataValue left, final McDataValue right) {
		// Without a right value only one type is named; otherwise both are, as in boolean and
		// string.
		return new McEvaluatorException("Type error in '" + where + "': " + typeName(left) + (right == null ? "" : " and " + typeName(right)));
	}

	private static String typeName(final McDataValue value) {
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return value.getType().getType().name().toLowerCase(Locale.ROOT);
	}
}
