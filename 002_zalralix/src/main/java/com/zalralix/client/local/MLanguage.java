package com.zalralix.client.local;

/** Text helpers that depend on how a language breaks into words. */
public final class MLanguage {
	private MLanguage() {
	}

	/**
	 * Breaks text into lines of at most lineLength characters at spaces (a longer word stays
	 * whole), separated by the character newLine; existing line breaks are kept.
	 */
	public static String breakSentence(final String text, final int newLine, final int lineLength) {
		final StringBuilder sb = new StringBuilder();
		int col = 0;
		for (final String word : text.split(" ", -1)) {
			final int nl = word.lastIndexOf(newLine);
			if (col > 0 && col + 1 + (nl >= 0 ? word.indexOf(newLine) : word.length()) > lineLength) {
				sb.append((char) newLine);
				col = 0;
			} else if (col > 0) {
				sb.append(' ');
				col++;
			}
			sb.append(word);
			col = nl >= 0 ? word.length() - nl - 1 : col + word.length();
		}
		return sb.toString();
	}
}
