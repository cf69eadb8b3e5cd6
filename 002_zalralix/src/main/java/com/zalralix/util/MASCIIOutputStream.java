package com.zalralix.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Passes printable ASCII, tab and line breaks through and writes other bytes as \xNN. */
public class MASCIIOutputStream extends FilterOutputStream {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public MASCIIOutputStream(final OutputStream out) {
		super(out);
	}

	@Override
	public void write(final int b) throws IOException {
		final int c = b & 0xff;
		if ((c >= 0x20 && c < 0x7f) || c == '\n' || c == '\r' || c == '\t') {
			this.out.write(c);
		} else {
			this.out.write('\\');
			this.out.write('x');
			this.out.write(HEX[c >> 4]);
			this.out.write(HEX[c & 0xf]);
		}
	}
}
