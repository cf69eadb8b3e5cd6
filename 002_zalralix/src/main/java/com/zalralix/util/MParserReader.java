package com.zalralix.util;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that keeps the last lines it has read, so a parser can show the input around an
 * error.
 */
public class MParserReader extends Reader {
	private static final int KEPT_LINES = 5;

	private final Reader in;
	private final String[] lines = new String[KEPT_LINES];
	private int lineCount;
	private final StringBuilder current = new StringBuilder();

	public MParserReader(final Reader in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		final int c = this.in.read();
		if (c >= 0) {
			keep((char) c);
		}
		return c;
	}

	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException {
		final int n = this.in.read(cbuf, off, len);
		for (int i = 0; i < n; i++) {
			keep(cbuf[off + i]);
		}
		return n;
	}

	private void keep(final char c) {
		if (c == '\n') {
			this.lines[this.lineCount % KEPT_LINES] = this.current.toString();
			this.lineCount++;
			this.current.setLength(0);
		} else if (c != '\r') {
			this.current.append(c);
		}
	}

	/**
	 * @return the last lines read, each after its line number, ending with the line being read;
	 *         lineNo, the line the caller reports, is not used to number them.
	 */
	public String getLastLines(final int lineNo) {
		return getLastLines("Line", lineNo);
	}

	/** As getLastLines(int), with label in front of each line number. */
	public String getLastLines(final String label, final int lineNo) {
		final StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, this.lineCount - (KEPT_LINES - 1)); i < this.lineCount; i++) {
			sb.append('\n').append(label).append(' ').append(i + 1).append(": ").append(this.lines[i % KEPT_LINES]);
		}
		if (this.current.length() > 0) {
			sb.append('\n').append(label).append(' ').append(this.lineCount + 1).append(": ").append(this.current);
		}
		return sb.toString();
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}
}
