/*
 * Parses login replies: tab-separated lines whose first field is a result code, and
 * challenge-response key=value info. Code 0 gives StdLoginOK with client id and ping interval.
 * Code 5 gives a reply that is both SingleLogin and PasswordExpired. Code 4 throws
 * LoginFailedException carrying VU_InvalidPassword. Code 11, or a ping interval of 0, is a parse
 * error.
 */
package com.zalralix.api.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.zalralix.util.MParserException;

class MLoginDataTest {
	@Test
	void loginReplies() throws Exception {
		final MLoginData ok = MLoginData.parse(new StringReader("0\tc17\t30\n"), "bob");
		assertInstanceOf(MLoginData.StdLoginOK.class, ok);
		assertEquals("c17", ok.getClientId());
		assertEquals(30, ok.pingInterval);
		// The user name passed in is null; the single-login user name comes from the fourth field
		// of the reply instead.
		final MLoginData expired = MLoginData.parse(new StringReader("5\tc1\t30\talice\tPassword expires soon\n"), null);
		assertEquals("alice", ((MLoginData.SingleLogin) expired).getSingleLoginUsername());
		assertEquals("Password expires soon", ((MLoginData.PasswordExpired) expired).getMsg());
	}

	@Test
	void failedAndMalformedLogins() {
		final MLoginData.LoginFailedException e = assertThrows(MLoginData.LoginFailedException.class,
				() -> MLoginData.parse(new StringReader("4\tInvalid password\n"), "bob"));
		assertEquals(MLoginData.VU_InvalidPassword, e.errCode);
		assertThrows(MParserException.class, () -> MLoginData.parse(new StringReader("11\tx\n"), "bob"));
		// A zero ping interval is rejected even though the rest of the line has the StdLoginOK
		// shape.
		assertThrows(MParserException.class, () -> MLoginData.parse(new StringReader("0\tc1\t0\n"), "bob"));
	}

	@Test
	void challengeLoginInfo() throws Exception {
		final MCRLoginInfo info = MCRLoginInfo.parseNormal(new StringReader("LoginResult=0\nUsername=bob\nClientId=c9\nPingInterval=60\nClientTicket=t1\n"));
		// parseNormal builds the login data from the keyed values, including the client ticket
		// that the tab format does not carry.
		final MLoginData d = MLoginData.parseNormal(info);
		assertEquals("t1", d.getClientTicket());
		assertEquals(60, d.pingInterval);
	}
}
