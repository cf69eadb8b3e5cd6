/*
 * Parses expression text with a recursive-descent parser. tokenize first turns the whole text into
 * a token list that always ends with an END token. The grammar methods then consume that list
 * through the shared position field, with one method per precedence level, from parseOr down to
 * parsePrimary. Negated number literals and typed-literal calls such as date('...') are folded
 * into McLiteral nodes while parsing. Errors become McParserException, which carries an ANTLR
 * RecognitionException that records the character offset. defaultValue and parameters must be set
 * before parse, because parse copies them into the resulting McExpression.
 */
package com.zalralix.expression;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.expression.ast.McBinaryOperation;
import com.zalralix.expression.ast.McBooleanOperation;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.ast.McFunctionCall;
import com.zalralix.expression.ast.McLiteral;
import com.zalralix.expression.ast.McUnaryOperation;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.MeBinaryOperator;
import com.zalralix.expression.ast.MeBooleanOperator;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Parses the expression language:
 * <pre>
 * expr       := and ("or" and)*
 * and        := not ("and" not)*
 * not        := "not" not | comparison
 * comparison := sum [("=" | "==" | "!=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=" | "like") sum]
 * sum        := product (("+" | "-") product)*
 * product    := unary (("*" | "/") unary)*
 * unary      := "-" unary | primary
 * primary    := number | string | "true" | "false" | "(" expr ")" | name "(" [expr ("," expr)*] ")" | name
 * name       := [namespace ":"] identifier ("." identifier)*
 * </pre>
 * Strings take single or double quotes, a quote doubled stands for itself. Keywords ignore case.
 * Values without a literal of their own are written as typed literals: string, boolean, integer,
 * real, amount, date and time with their text ('' for the null value), e.g. date('2024-02-29'),
 * time('8:30:00'), amount('1250'); popup('Type', 'Literal', ordinal) or popup('Type', 'Literal');
 * datamap(value, ...).
 */
public final class McExpressionParser<T extends McDataValue> {

	/**
	 * May be null; tokenize treats null as empty text, which then fails with "unexpected end of
	 * expression".
	 */
	private final String text;
	private final Class<T> type;
	private MiOpt<T> defaultValue = McOpt.none();
	private MiList<MiKey> parameters = McTypeSafe.emptyList();

	/**
	 * Per-parse state: the token list and the index of the next token to read. parse resets both,
	 * so calling parse again tokenizes the text from scratch.
	 */
	private List<McToken> tokens;
	private int position;

	private McExpressionParser(final String text, final Class<T> type) {
		this.text = text;
		this.type = type;
	}

	public static <T extends McDataValue> McExpressionParser<T> parser(final String text, final Class<T> type) {
		return new McExpressionParser<T>(text, type);
	}

	/**
	 * A parser whose expression may give a value of any type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends McDataValue> McExpressionParser<T> parser(final String text) {
		// The unchecked cast to McDataValue.class makes McExpression.convert accept a result of
		// any type.
		return new McExpressionParser<T>(text, (Class<T>) McDataValue.class);
	}

	public McExpressionParser<T> defaultValue(final T value) {
		this.defaultValue = McOpt.opt(value);
		return this;
	}

	/**
	 * Names the arguments the expression is evaluated with, in order.
	 */
	public McExpressionParser<T> parameters(final MiList<MiKey> parameterNames) {
		// The list is stored as given; McExpression.create makes its own unmodifiable copy.
		this.parameters = parameterNames;
		return this;
	}

	public MiExpression<T> parse() throws McParserException {
		this.tokens = tokenize();
		this.position = 0;
		final McExpressionAstNode tree = parseOr();
		// Rejects leftover tokens. For example, "1 2" stops after 1 and fails with "unexpected
		// '2'".
		if (peek().kind != MeTokenKind.END) {
			throw syntaxError("unexpected " + describe(peek()));
		}
		return McExpression.create(tree, this.parameters, this.defaultValue, this.type);
	}

	// ---------------------------------------------------------------------------- grammar

	private McExpressionAstNode parseOr() throws McParserException {
		// Builds the tree left-associatively, so "a or b or c" becomes OR(OR(a, b), c). "and" sits
		// one level lower and therefore binds tighter.
		McExpressionAstNode left = parseAnd();
		while (isKeyword("or")) {
			this.position++;
			left = new McBooleanOperation(MeBooleanOperator.OR, left, parseAnd());
		}
		return left;
	}

	private McExpressionAstNode parseAnd() throws McParserException {
		McExpressionAstNode left = parseNot();
		while (isKeyword("and")) {
			this.position++;
			left = new McBooleanOperation(MeBooleanOperator.AND, left, parseNot());
		}
		return left;
	}

	private McExpressionAstNode parseNot() throws McParserException {
		// "not" binds looser than comparisons, so "not a = b" means not (a = b). The recursion
		// allows "not not x".
		if (isKeyword("not")) {
			this.position++;
			return new McUnaryOperation(true, parseNot());
		}
		return parseComparison();
	}

	private McExpressionAstNode parseComparison() throws McParserException {
		// At most one comparison operator is consumed. In "a < b < c", the parser builds a < b,
		// and parse then rejects the second '<' as unexpected.
		final McExpressionAstNode left = parseSum();
		final McToken token = peek();
		MeBinaryOperator operator = null;
		if (token.kind == MeTokenKind.SYMBOL) {
			// The tokenizer produces the two-character forms as single symbols, so "<=" arrives
			// here as one token and never as '<' followed by '='.
			switch (token.text) {
			case "=":
			case "==":
				operator = MeBinaryOperator.EQUALS;
				break;
			case "!=":
			case "<>":
				operator = MeBinaryOperator.NOT_EQUALS;
				break;
			case "<":
				operator = MeBinaryOperator.LESS;
				break;
			case "<=":
				operator = MeBinaryOperator.LESS_OR_EQUAL;
				break;
			case ">":
				operator = MeBinaryOperator.GREATER;
				break;
			case ">=":
				operator = MeBinaryOperator.GREATER_OR_EQUAL;
				break;
			// Other symbols, such as ")" or ",", end the comparison and are left for the caller to
			// consume.
			default:
				break;
			}
		} else if (isKeyword("like")) {
			operator = MeBinaryOperator.LIKE;
		}
		if (operator == null) {
			return left;
		}
		// Consumes the operator token, which is either the symbol or the "like" keyword.
		this.position++;
		return new McBinaryOperation(operator, left, parseSum());
	}

	private McExpressionAstNode parseSum() throws McParserException {
		McExpressionAstNode left = parseProduct();
		while (isSymbol("+") || isSymbol("-")) {
			// Left-associative, so "a - b - c" becomes MINUS(MINUS(a, b), c).
			final MeBinaryOperator operator = isSymbol("+") ? MeBinaryOperator.PLUS : MeBinaryOperator.MINUS;
			this.position++;
			left = new McBinaryOperation(operator, left, parseProduct());
		}
		return left;
	}

	private McExpressionAstNode parseProduct() throws McParserException {
		McExpressionAstNode left = parseUnary();
		while (isSymbol("*") || isSymbol("/")) {
			final MeBinaryOperator operator = isSymbol("*") ? MeBinaryOperator.TIMES : MeBinaryOperator.DIVIDE;
			this.position++;
			left = new McBinaryOperation(operator, left, parseUnary());
		}
		return left;
	}

	private McExpressionAstNode parseUnary() throws McParserException {
		// Unary minus binds tighter than * and /, so "-a * b" is (-a) * b.
		if (isSymbol("-")) {
			this.position++;
			final McExpressionAstNode operand = parseUnary();
			// A minus in front of a numeric literal is folded into the literal: "-5" becomes
			// integer -5, and "--5" becomes 5. The digits are read before they are negated, so
			// "-2147483648" still fails as "number too large".
			if (operand instanceof McLiteral) {
				final McDataValue value = ((McLiteral) operand).getValue();
				if (value instanceof McIntegerDataValue && !value.isNull()) {
					return new McLiteral(McIntegerDataValue.create(-((McIntegerDataValue) value).intValue()));
				}
				if (value instanceof McRealDataValue && !value.isNull()) {
					return new McLiteral(McRealDataValue.create(((McRealDataValue) value).decimalValue().negate()));
				}
			}
			// Anything else, for example "-x", becomes a unary node; the false flag marks
			// arithmetic negation, as opposed to "not".
			return new McUnaryOperation(false, operand);
		}
		return parsePrimary();
	}

	private McExpressionAstNode parsePrimary() throws McParserException {
		final McToken token = peek();
		switch (token.kind) {
		case NUMBER:
			this.position++;
			// Number tokens contain only digits with an optional ".digits" part, so a dot means
			// real. For example, "2.50" gives a real with BigDecimal 2.50, and "7" gives an
			// integer.
			return new McLiteral(token.text.indexOf('.') >= 0 ? McRealDataValue.create(new BigDecimal(token.text)) : integer(token));
		case STRING:
			this.position++;
			return new McLiteral(McStringDataValue.createUnlimited(token.text));
		case IDENTIFIER:
			// Case is ignored, so "TRUE" and "False" are boolean literals too.
			if (isKeyword("true") || isKeyword("false")) {
				this.position++;
				return new McLiteral(com.zalralix.api.data.datavalue.McBooleanDataValue.create(token.text.equalsIgnoreCase("true")));
			}
			// The operator keywords cannot stand as operands; for example, "and x" fails right at
			// "and".
			if (isKeyword("and") || isKeyword("or") || isKeyword("not") || isKeyword("like")) {
				throw syntaxError("unexpected " + describe(token));
			}
			return parseName();
		case SYMBOL:
			if (token.text.equals("(")) {
				this.position++;
				final McExpressionAstNode inner = parseOr();
				expect(")");
				return inner;
			}
			throw syntaxError("unexpected " + describe(token));
		default:
			// Only the END token reaches this branch, because the other four token kinds are
			// handled above.
			throw syntaxError("unexpected end of expression");
		}
	}

	private McIntegerDataValue integer(final McToken token) throws McParserException {
		try {
			// Values above Integer.MAX_VALUE throw NumberFormatException, which becomes a syntax
			// error.
			return McIntegerDataValue.create(Integer.parseInt(token.text));
		} catch (final NumberFormatException e) {
			throw syntaxError("number too large: " + token.text);
		}
	}

	private McExpressionAstNode parseName() throws McParserException {
		final StringBuilder name = new StringBuilder(next().text);
		boolean qualified = false;
		// The ':' is taken as a namespace separator only when an identifier follows it; otherwise
		// the ':' is left in place, where no rule accepts it.
		if (isSymbol(":") && peekAt(1).kind == MeTokenKind.IDENTIFIER) {
			this.position++;
			name.append(':').append(next().text);
			qualified = true;
		}
		// A dotted path such as "a.b.c" becomes a single name, not a chain of member accesses.
		while (isSymbol(".") && peekAt(1).kind == MeTokenKind.IDENTIFIER) {
			this.position++;
			name.append('.').append(next().text);
		}
		if (!isSymbol("(")) {
			// A namespaced name must be a call, so "ns:f" without parentheses fails.
			if (qualified) {
				throw syntaxError("expected ( after function name " + name);
			}
			return new McVariable(McKey.key(name.toString()));
		}
		this.position++;
		final List<McExpressionAstNode> arguments = McTypeSafe.createArrayList();
		// An immediate ")" gives a call with no arguments, for example "f()".
		if (!isSymbol(")")) {
			arguments.add(parseOr());
			while (isSymbol(",")) {
				this.position++;
				arguments.add(parseOr());
			}
		}
		expect(")");
		if (!qualified) {
			// Only unqualified names can be typed literals, and the match ignores case:
			// "DATE('...')" is a literal, while "ns:date('...')" stays a function call.
			final MiOpt<McLiteral> literal = typedLiteral(name.toString().toLowerCase(Locale.ROOT), arguments);
			if (literal.isDefined()) {
				return literal.get();
			}
		}
		// The function key keeps the name exactly as written, including its case and any
		// namespace.
		return new McFunctionCall(McKey.key(name.toString()), arguments);
	}

	private MiOpt<McLiteral> typedLiteral(final String name, final List<McExpressionAstNode> arguments) throws McParserException {
		final MiOpt<MiDataType> simpleType = simpleType(name);
		// Ordinary function names return none here, so parseName falls back to a McFunctionCall.
		if (simpleType.isNone() && !name.equals("popup") && !name.equals("datamap")) {
			return McOpt.none();
		}
		final MiList<McDataValue> values = McTypeSafe.createArrayList();
		for (final McExpressionAstNode argument : arguments) {
			// Every argument must already be a literal. Folded negatives count, but "date(x)"
			// fails.
			if (!(argument instanceof McLiteral)) {
				throw syntaxError(name + "(...) takes constant values only");
			}
			values.add(((McLiteral) argument).getValue());
		}
		try {
			if (name.equals("datamap")) {
				// "datamap()" with no arguments gives the null data map.
				return McOpt.opt(new McLiteral(values.isEmpty() ? McDataMapDataValue.getNull() : McDataMapDataValue.fromValues(values)));
			}
			// The three-argument popup form takes the type, the literal and the ordinal; an
			// ordinal that is not an integer throws ClassCastException, which is caught below. The
			// two-argument form lets the popup type parse the literal text.
			if (name.equals("popup") && (values.size() == 2 || values.size() == 3)) {
				final MiKey popupType = McKey.key(values.get(0).stringValue());
				if (values.size() == 3) {
					return McOpt.opt(new McLiteral(McPopupDataValue.create(popupType, McKey.key(values.get(1).stringValue()),
							((McIntegerDataValue) values.get(2)).intValue())));
				}
				return McOpt.opt(new McLiteral(McPopupDataType.get(popupType).parse(values.get(1).stringValue())));
			}
			// Simple types take exactly one string argument, for example "date('2024-02-29')".
			// "integer(5)" passes a number instead and ends at the final throw below.
			if (simpleType.isDefined() && values.size() == 1 && values.get(0) instanceof McStringDataValue) {
				return McOpt.opt(new McLiteral(simpleType.get().parse(values.get(0).stringValue())));
			}
		} catch (final RuntimeException e) {
			throw syntaxError("invalid " + name + " literal: " + e.getMessage());
		}
		// Reached when the number or kind of arguments does not fit, for example "popup('T')" or
		// "string(1)".
		throw syntaxError("invalid arguments of the " + name + " literal");
	}

	private static MiOpt<MiDataType> simpleType(final String name) {
		switch (name) {
		case "string":
			return McOpt.<MiDataType> opt(McStringDataType.getUnlimited());
		case "boolean":
			return McOpt.<MiDataType> opt(McBooleanDataType.get());
		case "integer":
			return McOpt.<MiDataType> opt(McIntegerDataType.get());
		case "real":
			return McOpt.<MiDataType> opt(McRealDataType.get());
		case "amount":
			return McOpt.<MiDataType> opt(McAmountDataType.get());
		case "date":
			return McOpt.<MiDataType> opt(McDateDataType.get());
		case "time":
			return McOpt.<MiDataType> opt(McTimeDataType.get());
		default:
			return McOpt.none();
		}
	}

	// ---------------------------------------------------------------------------- tokens

	private enum MeTokenKind {
		/**
		 * END is a sentinel that always closes the token list, so peek and peekAt never read past
		 * it.
		 */
		NUMBER, STRING, IDENTIFIER, SYMBOL, END
	}

	private static final class McToken {
		private final MeTokenKind kind;
		private final String text;
		/**
		 * The character index in the text where the token starts; error messages report it.
		 */
		private final int offset;

		private McToken(final MeTokenKind kind, final String text, final int offset) {
			this.kind = kind;
			this.text = text;
			this.offset = offset;
		}
	}

	private List<McToken> tokenize() throws McParserException {
		final List<McToken> result = McTypeSafe.createArrayList();
		final String source = this.text == null ? "" : this.text;
		int i = 0;
		while (i < source.length()) {
			final char c = source.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isDigit(c)) {
				final int start = i;
				while (i < source.length() && Character.isDigit(source.charAt(i))) {
					i++;
				}
				// A dot is part of a number only when a digit follows it. "1.5" is one token,
				// while "1." gives NUMBER "1" and SYMBOL ".". Letters right after digits start a
				// new token, so "2x" is 2 followed by x.
				if (i + 1 < source.length() && source.charAt(i) == '.' && Character.isDigit(source.charAt(i + 1))) {
					i++;
					while (i < source.length() && Character.isDigit(source.charAt(i))) {
						i++;
					}
				}
				result.add(new McToken(MeTokenKind.NUMBER, source.substring(start, i), start));
			} else if (c == '\'' || c == '"') {
				final int start = i;
				final StringBuilder value = new StringBuilder();
				i++;
				while (true) {
					if (i >= source.length()) {
						throw lexicalError(start, "unterminated string");
					}
					// Only the opening quote character closes the string, so the other quote can
					// appear inside unescaped. A doubled quote stands for one quote, as in 'it''s'
					// → it's; backslash has no special meaning.
					if (source.charAt(i) == c) {
						if (i + 1 < source.length() && source.charAt(i + 1) == c) {
							value.append(c);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					value.append(source.charAt(i++));
				}
				result.add(new McToken(MeTokenKind.STRING, value.toString(), start));
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				final int start = i;
				while (i < source.length() && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_' || source.charAt(i) == '$')) {
					i++;
				}
				result.add(new McToken(MeTokenKind.IDENTIFIER, source.substring(start, i), start));
			} else {
				// Two-character operators are matched first so that "<=" is not split into '<' and
				// '='.
				final String two = i + 1 < source.length() ? source.substring(i, i + 2) : "";
				if (two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("<>") || two.equals("==")) {
					result.add(new McToken(MeTokenKind.SYMBOL, two, i));
					i += 2;
				} else if ("()+-*/=<>,.:".indexOf(c) >= 0) {
					result.add(new McToken(MeTokenKind.SYMBOL, String.valueOf(c), i));
					i++;
				} else {
					// Any other character, such as a lone '!', fails at its own offset.
					throw lexicalError(i, "unexpected character '" + c + "'");
				}
			}
		}
		// The END token's offset is the text length, so "unexpected end" errors point just past
		// the last character.
		result.add(new McToken(MeTokenKind.END, "", source.length()));
		return result;
	}

	private McToken peek() {
		return this.tokens.get(this.position);
	}

	private McToken peekAt(final int ahead) {
		// Lookahead is clamped to the END token, so looking beyond the end returns END instead of
		// throwing.
		return this.tokens.get(Math.min(this.position + ahead, this.tokens.size() - 1));
	}

	/**
	 * Returns the current token and then advances past it.
	 */
	private McToken next() {
		return this.tokens.get(this.position++);
	}

	private boolean isSymbol(final String symbol) {
		return peek().kind == MeTokenKind.SYMBOL && peek().text.equals(symbol);
	}

	private boolean isKeyword(final String keyword) {
		// The comparison ignores case, so "And", "AND" and "and" are all the same keyword.
		return peek().kind == MeTokenKind.IDENTIFIER && peek().text.equalsIgnoreCase(keyword);
	}

	private void expect(final String symbol) throws McParserException {
		if (!isSymbol(symbol)) {
			throw syntaxError("expected " + symbol + " but found " + describe(peek()));
		}
		this.position++;
	}

	private static String describe(final McToken token) {
		return token.kind == MeTokenKind.END ? "end of expression" : "'" + token.text + "'";
	}

	private McParserException lexicalError(final int offset, final String message) {
		return error(new MismatchedTokenException(), offset, "Lexical error: " + message);
	}

	private McParserException syntaxError(final String message) {
		// Syntax errors are located at the current token, which is the one that could not be
		// accepted.
		return error(new NoViableAltException(), peek().offset, "Syntax error: " + message);
	}

	private McParserException error(final RecognitionException cause, final int offset, final String message) {
		// The line is always set to 1; the positions are character offsets into the whole text.
		cause.line = 1;
		cause.charPositionInLine = offset;
		cause.index = offset;
		return new McParserException(message + " at position " + offset + " in \"" + this.text + "\"", cause);
	}
}
