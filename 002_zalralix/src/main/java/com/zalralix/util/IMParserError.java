package com.zalralix.util;

/** Receives the semantic errors a parser finds. */
public interface IMParserError {
	void semError(String msg) throws MParserException;
}
