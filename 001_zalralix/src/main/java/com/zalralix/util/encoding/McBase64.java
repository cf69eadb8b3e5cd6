/*
 * Base64-encodes bytes with the standard alphabet and padding, or text by first encoding it
 * strictly as UTF-8.
 */
package com.zalralix.util.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class McBase64 {

	private McBase64() {
	}

	public static String encode(final byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Encodes the UTF-8 bytes of the text; text that is no valid UTF-16 fails.
	 */
	public static String encode(final String text) throws CharacterCodingException {
		// With REPORT, an unpaired surrogate throws CharacterCodingException instead of being
		// replaced; only the buffer's remaining bytes are copied out, as its backing array may be
		// longer than the content.
		final ByteBuffer buffer = StandardCharsets.UTF_8.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).encode(CharBuffer.wrap(text));
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return encode(bytes);
	}
}
