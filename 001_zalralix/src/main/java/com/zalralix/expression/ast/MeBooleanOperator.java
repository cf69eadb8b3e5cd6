/*
 * The two boolean operators with their printed symbol and precedence; "and" (2) binds tighter than
 * "or" (1).
 */
package com.zalralix.expression.ast;

public enum MeBooleanOperator {
	AND("and", 2), OR("or", 1);

	private final String symbol;
	private final int precedence;

	MeBooleanOperator(final String symbol, final int precedence) {
		this.symbol = symbol;
		this.precedence = precedence;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public int getPrecedence() {
		return this.precedence;
	}
}
