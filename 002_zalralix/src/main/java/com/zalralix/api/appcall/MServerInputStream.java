/*
 * Wraps a server response stream with helpers for the response protocol. Bytes are turned into
 * chars one at a time, lines end at a newline, and sections are framed by a decimal length line
 * followed by that many raw bytes. The has...Header checks share the headerRead cache, so several
 * can be tried in turn against the same leading bytes. Callers then read or skip sections or
 * consume the rest.
 */
package com.zalralix.api.appcall;

import com.zalralix.client.local.MLanguage;
import com.zalralix.util.MIOUtils;
import com.zalralix.util.MParserException;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

class MServerInputStream extends FilterInputStream {
	private static final int EOF = -1;
	private static final int NL = 10;

	/**
	 * Leading bytes already consumed by hasHeader, reused by later header checks; they are not
	 * handed back to read.
	 */
	private String headerRead = "";

	private static final String DataHeader = "Data:";

	private static final String ReconnectError = "ReconnectError:";

	private static final String NotLoggedInError = "Error: Error Command cannot be executed. Reason: not logged in.";

	private static final String CannotPerformAnalyzerLogin = "Error: Error Cannot perform Analyzer login. Result=";

	private static final String ServerError = "Server Error";

	/**
	 * Line width given to MLanguage.breakSentence when an unexpected reply becomes an exception
	 * message.
	 */
	private static final int MessageLineLength = 125;

	public MServerInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Returns null only when the stream is already at its end; the newline is dropped and a final
	 * line without one is still returned.
	 */
	public String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int nextChar = read();
		if (nextChar == EOF) {
			return null;
		} else {
			while (nextChar != EOF && nextChar != NL) {
				sb.append((char)nextChar);
				nextChar = read();
			}
			return sb.toString();
		}
	}

	public String readRest() throws IOException {
		StringBuilder sb = new StringBuilder();
		int nextChar = read();
		while (nextChar != EOF) {
			sb.append((char)nextChar);
			nextChar = read();
		}
		return sb.toString();
	}

	/**
	 * Anything other than a "Data:" first line becomes an exception message made from that line
	 * plus all remaining input.
	 */
	public void skipDataHeader() throws MParserException, IOException {
		String line = readLine();
		if (!StringUtils.equals(DataHeader, line)) {
			if (line == null) {
				throw new MParserException("Empty data from server.");
			} else {
				throw new MParserException(MLanguage.breakSentence(line + readRest(), NL, MessageLineLength));
			}
		}
	}

	/**
	 * Compares the header char by char, taking cached chars first and reading further ones only as
	 * needed, and stops at the first mismatch. Example: on "Server Error..." a ReconnectError
	 * check reads 'S', fails and caches it; a following ServerError check reuses 'S' and reads the
	 * rest. An end of stream caches (char) -1, which matches no header char.
	 */
	private boolean hasHeader(String header) throws IOException {
		for (int i = 0; i < header.length(); i++) {
			int next;
			if (i < headerRead.length()) {
				next = headerRead.charAt(i);
			} else {
				next = read();
				headerRead += (char)next;
			}
			if (next != header.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public boolean hasReconnectErrorHeader() throws IOException {
		return hasHeader(ReconnectError);
	}

	public boolean hasNotLoggedInErrorHeader() throws IOException {
		return hasHeader(NotLoggedInError);
	}

	public boolean hasCannotPerformAnalyzerLogin() throws IOException {
		return hasHeader(CannotPerformAnalyzerLogin);
	}

	public boolean hasServerErrorHeader() throws IOException {
		return hasHeader(ServerError);
	}

	/**
	 * A missing or non-numeric line fails in Integer.parseInt with NumberFormatException.
	 */
	private int readSectionLength() throws IOException, NumberFormatException {
		String line = readLine();
		int len = Integer.parseInt(line);
		if (len < 0) {
			throw new IOException("Invalid section length: " + len);
		}
		return len;
	}

	public byte[] readSection() throws IOException {
		int len = readSectionLength();
		if (len == 0) {
			return new byte[len];
		} else {
			// Buffers are capped at 64 KiB; for a length of 100000 the reads ask for 65536 and
			// then 34464 bytes.
			int chunkSize = Math.min(len, 64 * 1024);
			ByteArrayOutputStream value = new ByteArrayOutputStream(chunkSize);
			byte[] chunk = new byte[chunkSize];
			int bytesRead = 0;
			while (bytesRead < len) {
				int n = read(chunk, 0, Math.min(chunk.length, len - bytesRead));
				// Stops early at end of stream so the size check below can report how many bytes
				// were actually read.
				if (n == EOF) {
					break;
				}
				value.write(chunk, 0, n);
				bytesRead += n;
			}
			if (bytesRead == len) {
				return value.toByteArray();
			} else {
				throw new IOException("readSection: Unexpected end of file (length = " + len + ", bytesRead = " + bytesRead + ")");
			}
		}
	}

	public void skipSection() throws IOException {
		int len = readSectionLength();
		// Skips the section with MIOUtils.skipBlock and treats any count other than the length as
		// a truncated stream.
		long bytesSkipped = MIOUtils.skipBlock(this, len);
		if (bytesSkipped != len) {
			throw new IOException("skipSection: Unexpected end of file (sectionLength = " + len + ", bytesSkipped = " + bytesSkipped + ")");
		}
	}

	public byte[] readToEnd() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int next = read();
		while (next != EOF) {
			out.write(next);
			next = read();
		}
		return out.toByteArray();
	}

	/**
	 * Drains and discards the input in 256 KiB reads.
	 */
	public void skipToEnd() throws IOException {
		byte[] buf = new byte[256 * 1024];
		while (read(buf) != EOF) {
			// discard remaining input
		}
	}
}
