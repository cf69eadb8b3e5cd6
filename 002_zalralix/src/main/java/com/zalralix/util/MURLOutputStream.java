package com.zalralix.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the body of an application/x-www-form-urlencoded request: bytes written and strings
 * printed are URL-encoded, printRaw writes its text as is.
 */
public class MURLOutputStream extends FilterOutputStream {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private final String encoding;

	public MURLOutputStream(final OutputStream out, final String encoding) {
		super(out);
		this.encoding = encoding;
	}

	@Override
	public void write(final int b) throws IOException {
		final int c = b & 0xff;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '*' || c == '_') {
			this.out.write(c);
		} else if (c == ' ') {
			this.out.write('+');
		} else {
			this.out.write('%');
			this.out.write(HEX[c >> 4]);
			this.out.write(HEX[c & 0xf]);
		}
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	public void print(final String s) throws IOException {
		write(s.getBytes(this.encoding));
	}

	public void printRaw(final String s) throws IOException {
		this.out.write(s.getBytes(StandardCharsets.US_ASCII));
	}
}
