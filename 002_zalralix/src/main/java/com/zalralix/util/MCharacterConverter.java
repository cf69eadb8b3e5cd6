package com.zalralix.util;

/** The character encodings of the server link and of the local machine. */
public final class MCharacterConverter {
	private MCharacterConverter() {
	}

	/** The server speaks ISO-8859-1. */
	public static String getServerEncoding() {
		return "ISO-8859-1";
	}

	public static String getClientEncoding() {
		return System.getProperty("file.encoding", "UTF-8");
	}
}
