package com.zalralix.expression;

import org.antlr.runtime.RecognitionException;

/**
 * A text that is no expression; the cause tells where: a MismatchedTokenException for a bad
 * character or an unterminated string, a NoViableAltException for a misplaced token.
 */
public class McParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public McParserException(final String message, final RecognitionException cause) {
		super(message, cause);
	}
}
