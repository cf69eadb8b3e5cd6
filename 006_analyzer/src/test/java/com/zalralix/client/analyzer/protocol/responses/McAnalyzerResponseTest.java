/*
 * Passes responses through Java serialization and back, checking that a login-token response keeps
 * its user name and token bytes across the round trip while its log string hides the token.
 */
package com.zalralix.client.analyzer.protocol.responses;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class McAnalyzerResponseTest {

	/**
	 * Writes the object to an in-memory ObjectOutputStream and reads it back, giving a new object
	 * built only from the serialized form.
	 */
	private static Object roundTrip(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}

	@Test
	void loginTokenResponseKeepsItsDataButHidesTheTokenInTheLog() throws Exception {
		byte[] token = { 7, 8, 9 };
		McGetNewLoginTokenResponse sent = new McGetNewLoginTokenResponse("anna", new byte[] { 1 }, token);
		// Changing the caller's array after construction does not reach the response: the received
		// token is still 7, 8, 9.
		token[0] = 0;
		McGetNewLoginTokenResponse received = (McGetNewLoginTokenResponse) roundTrip(sent);
		assertTrue(received.isOk());
		assertEquals("anna", received.getNewUserName());
		assertArrayEquals(new byte[] { 7, 8, 9 }, received.getNewUserToken());
		// The log string shows only the token's length, here 3 bytes, and never its contents.
		assertTrue(received.toJavaAnalyzerLogString().contains("<3 bytes>"));
		assertFalse(received.toJavaAnalyzerLogString().contains("7, 8, 9"));
		// The no-argument constructor gives a response that is not ok, and serialization keeps it
		// that way.
		assertFalse(((McGetNewLoginTokenResponse) roundTrip(new McGetNewLoginTokenResponse())).isOk());
	}
}
