package com.zalralix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** Stream helpers. */
public final class MIOUtils {
	private MIOUtils() {
	}

	/** Copies in to out until the end of in, then flushes out. */
	public static void fill(final InputStream in, final OutputStream out) throws IOException {
		fillCount(in, out);
	}

	/** As fill, returning the number of bytes copied. */
	public static long fillCount(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buf = new byte[8192];
		long count = 0;
		int n;
		while ((n = in.read(buf)) >= 0) {
			out.write(buf, 0, n);
			count += n;
		}
		out.flush();
		return count;
	}

	public static void repeatWrite(final char c, final int count, final PrintStream out) {
		for (int i = 0; i < count; i++) {
			out.print(c);
		}
	}

	/** Skips len bytes, reading where skip stops short; returns the number skipped (less at end of input). */
	public static long skipBlock(final InputStream in, final long len) throws IOException {
		long skipped = 0;
		while (skipped < len) {
			final long n = in.skip(len - skipped);
			if (n > 0) {
				skipped += n;
			} else if (in.read() >= 0) {
				skipped++;
			} else {
				break;
			}
		}
		return skipped;
	}
}
