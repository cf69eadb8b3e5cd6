package com.zalralix.util;

/** Receives the semantic warnings a parser finds. */
public interface IMParserWarning {
	void semWarning(String msg);
}
