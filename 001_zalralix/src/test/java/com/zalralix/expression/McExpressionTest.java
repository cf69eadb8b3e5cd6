/*
 * Exercises the expression language end to end. Text is parsed to a typed expression and evaluated
 * in a context that binds variables and functions. The tests also turn it back into source,
 * serialize it, fold it partially against known variables, and check that type, runtime and syntax
 * errors are reported with their positions. The helpers start from the outermost context and bind
 * variable maps onto it, and the result of one bind can be bound again.
 */
package com.zalralix.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.junit.jupiter.api.Test;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.placeholder.McPlaceHolderSubstitution;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

class McExpressionTest {

	/**
	 * Parsing with McDataValue as the expected type accepts a result of any value type.
	 */
	private static McDataValue eval(final String text, final MiEvaluationContext context) throws Exception {
		return McExpressionParser.parser(text, McDataValue.class).parse().eval(context);
	}

	private static McDataValue eval(final String text) throws Exception {
		return eval(text, McEvaluationContext.outermostContext());
	}

	/**
	 * Arguments alternate name and value; an odd count fails with an index out of bounds on the
	 * last name.
	 */
	private static MiEvaluationContext withVariables(final Object... namesAndValues) {
		final MiMap<MiKey, McDataValue> values = McTypeSafe.createHashMap();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.putTS(McKey.key((String) namesAndValues[i]), (McDataValue) namesAndValues[i + 1]);
		}
		return McEvaluationContext.outermostContext().bindVariables(McVariableResolver.create(values));
	}

	@Test
	void operatorsFollowPrecedenceAndSourceRoundTrips() throws Exception {
		assertEquals(McIntegerDataValue.create(7), eval("1 + 2 * 3"));
		assertEquals(McIntegerDataValue.create(-9), eval("-(1 + 2) * 3"));
		// Dividing two integers gives a real: 7 / 2 is 3.5, not 3.
		assertEquals(McRealDataValue.create(3.5), eval("7 / 2"));
		// A doubled quote stands for one quote inside a string, and + with a string on the left
		// turns 3 into text.
		assertEquals(McStringDataValue.createUnlimited("it's 3"), eval("'it''s ' + 3"));
		// not applies to 1 = 2 only, giving true, which is then joined by and with the
		// parenthesized or.
		assertEquals(McBooleanDataValue.TRUE, eval("not 1 = 2 and (false or 2 >= 2)"));
		assertEquals(McBooleanDataValue.TRUE, eval("'Smith' like 'sm*'"));
		// Subtracting dates yields days, and February 2024 has 29.
		assertEquals(McBooleanDataValue.TRUE, eval("date('2024-03-01') - date('2024-02-01') = 29"));

		final String source = "(a or b) and not c = popup('Status', 'open', 2) and d - (e - 1) < date('2024-02-29')";
		final MiExpression<McBooleanDataValue> parsed = McExpressionParser.parser(source, McBooleanDataValue.class).parse();
		// toString reproduces the exact source, parentheses and spacing included, and parsing that
		// text again gives an equal expression.
		assertEquals(source, parsed.toString());
		assertEquals(parsed, McExpressionParser.parser(parsed.toString(), McBooleanDataValue.class).parse());

		// Java serialization must also round-trip the parsed tree to an equal object.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(parsed);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals(parsed, in.readObject());
		}
	}

	@Test
	void variablesFunctionsAndParametersResolveInTheContext() throws Exception {
		final MiEvaluationContext context = withVariables("x", McIntegerDataValue.create(5), "status", McStringDataValue.createUnlimited("open"));
		// Declaring n as a parameter makes this expression callable as a function with one
		// argument.
		final MiExpression<McIntegerDataValue> twice = McExpressionParser.parser("n * 2", McIntegerDataValue.class)
				.parameters(McExpressionUtil.params("n")).parse();
		final MiMap<MiKey, MiEvaluable<? extends McDataValue>> functions = McTypeSafe.createHashMap();
		functions.putTS(McKey.key("twice"), twice);
		// The second variable binding maps the name target.x to the variable x, so
		// zalralix:twice(target.x) sees 5; zalralix: is the default function namespace.
		final MiEvaluationContext withFunctions = context.bindFunctions(McFunctionResolver.createWithDefaultNamespace(functions))
				.bindVariables(name -> name.equalsTS(McKey.key("target.x")) ? McLookupResult.variableSubstitution(McKey.key("x")) : McLookupResult.empty());

		assertEquals(McBooleanDataValue.TRUE, eval("twice(x) = 10 and zalralix:twice(target.x) = 10 and status = 'open'", withFunctions));
		assertEquals(McBooleanDataValue.create(false), eval("isAdministrator()"));
		// An unbound variable fails at evaluation, with McInvalidKeyException as the cause.
		assertInstanceOf(McInvalidKeyException.class, assertThrows(McEvaluatorException.class, () -> eval("y + 1", context)));
		assertThrows(McEvaluatorException.class, () -> eval("unknown(1)", context));
		// twice takes one parameter, so two arguments are rejected.
		assertThrows(McEvaluatorException.class, () -> eval("twice(1, 2)", withFunctions));
	}

	@Test
	void typeAndSyntaxErrorsAreReported() {
		assertThrows(McEvaluatorException.class, () -> eval("1 and true"));
		assertThrows(McEvaluatorException.class, () -> eval("'a' < 1"));
		assertThrows(McEvaluatorException.class, () -> eval("1 / 0"));
		// The expected type is checked at evaluation, not at parsing: the integer 1 where a
		// boolean is wanted fails only in eval.
		assertThrows(McEvaluatorException.class,
				() -> McExpressionParser.parser("1", McBooleanDataValue.class).parse().eval(McEvaluationContext.outermostContext()));

		final McParserException syntax = assertThrows(McParserException.class, () -> McExpressionParser.parser("1 +", McDataValue.class).parse());
		// Position 3 is just past the end of "1 +", where an operand was expected.
		assertEquals(3, assertInstanceOf(NoViableAltException.class, syntax.getCause()).charPositionInLine);
		final McParserException lexical = assertThrows(McParserException.class, () -> McExpressionParser.parser("a = 'b", McDataValue.class).parse());
		// Position 4 is the opening quote of the unterminated string 'b.
		assertEquals(4, assertInstanceOf(MismatchedTokenException.class, lexical.getCause()).charPositionInLine);
		assertThrows(McParserException.class, () -> McExpressionParser.parser("date(x)", McDataValue.class).parse());
	}

	@Test
	void partialEvaluationFoldsWhatTheContextKnows() throws Exception {
		final MiEvaluationContext context = withVariables("x", McIntegerDataValue.create(1));
		final MiExpression<McBooleanDataValue> expression = McExpressionParser.parser("x = 1 and (y = 2 or hasNoChildren())", McBooleanDataValue.class).parse();
		// x = 1 folds to true and drops out of the and, while y and hasNoChildren() stay unknown.
		final MiExpression<McBooleanDataValue> partial = expression.partiallyEvaluate(context);
		assertEquals("y = 2 or hasNoChildren()", partial.toString());
		assertFalse(McExpressionUtil.hasLiteralValue(partial));
		// x = 2 folds to false, which decides the and without looking at y.
		assertEquals(McExpressionUtil.FALSE, McExpressionParser.parser("x = 2 and y", McBooleanDataValue.class).parse().partiallyEvaluate(context));

		final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<McBooleanDataValue>(expression);
		assertEquals(McTypeSafe.createArrayList(McKey.key("x"), McKey.key("y")), analyzer.getVariables());
		assertTrue(analyzer.getFunctions().containsTS(McFunctionResolver.qualifyWithDefaultNamespace("hasNoChildren")));
		assertFalse(analyzer.isConstant());
		// x = 1 is true, so the or is decided and 1 / 0 is never evaluated.
		assertTrue(new McExpressionAnalyzer<McBooleanDataValue>(McExpressionParser.parser("x = 1 or 1 / 0 = 1", McBooleanDataValue.class).parse())
				.partiallyEvaluateWithoutErrorHandling(context).isConstantValue(McBooleanDataValue.TRUE));
		// With x unknown and 1 / 0 failing, the expression comes back unchanged rather than
		// throwing.
		assertEquals("x = 2 or 1 / 0 = 1", new McExpressionAnalyzer<McBooleanDataValue>(McExpressionParser.parser("x = 2 or 1 / 0 = 1", McBooleanDataValue.class)
				.parse()).partiallyEvaluateWithoutErrorHandling(McEvaluationContext.outermostContext()).getExpression().toString());
	}

	@Test
	void placeholdersTakeTheirArgumentsByPosition() {
		// {1} takes the second argument (2) and {0} the first (10), and the empty {} here yields 2
		// as well.
		assertEquals("2 of 10, 2", McPlaceHolderSubstitution.substitute("{1} of {0}, {}")
				.withArguments(McTypeSafe.createArrayList(McIntegerDataValue.create(10), McIntegerDataValue.create(2))).toString());
	}
}
