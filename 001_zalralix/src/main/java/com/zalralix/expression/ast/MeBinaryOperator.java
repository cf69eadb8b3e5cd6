package com.zalralix.expression.ast;

/**
 * Comparisons (precedence 4), additive (5) and multiplicative (6) operators.
 */
public enum MeBinaryOperator {
	EQUALS("=", 4), NOT_EQUALS("!=", 4), LESS("<", 4), LESS_OR_EQUAL("<=", 4), GREATER(">", 4), GREATER_OR_EQUAL(">=", 4),
	/** String match with * for any text and ? for one character, ignoring case. */
	LIKE("like", 4),
	PLUS("+", 5), MINUS("-", 5), TIMES("*", 6), DIVIDE("/", 6);

	private final String symbol;
	private final int precedence;

	MeBinaryOperator(final String symbol, final int precedence) {
		this.symbol = symbol;
		this.precedence = precedence;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public int getPrecedence() {
		return this.precedence;
	}

	public boolean isComparison() {
		return this.precedence == 4;
	}
}
