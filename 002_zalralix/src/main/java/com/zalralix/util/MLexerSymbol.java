package com.zalralix.util;

import java_cup.runtime.Symbol;

/** A CUP symbol that knows the input line it was read from. */
public class MLexerSymbol extends Symbol {
	private final int lineNo;

	public MLexerSymbol(final int type, final int left, final int right, final Object value, final int lineNo) {
		super(type, left, right, value);
		this.lineNo = lineNo;
	}

	public int getLineNo() {
		return this.lineNo;
	}
}
