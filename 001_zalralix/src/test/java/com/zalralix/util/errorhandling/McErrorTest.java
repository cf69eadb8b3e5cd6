package com.zalralix.util.errorhandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.SocketException;
import java.security.cert.CertificateException;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;

class McErrorTest {

	@Test
	void failedAssertionsThrowWithTheirMessageFilledIn() {
		McAssert.assertTrue(true, "never");
		final McError error = assertThrows(McError.class, () -> McAssert.assertTrue(false, "Row {} of {}", 3, 7));
		assertEquals("Row 3 of 7", error.getMessage());
		assertThrows(McError.class, () -> McAssert.assertDefined(McOpt.none(), "none"));
		assertThrows(McError.class, () -> McAssert.assertDefined(McKey.undefined(), "undefined"));
		assertThrows(McError.class, () -> McAssert.checkIsAllNull(null, "set"));
	}

	@Test
	void causesAreFoundInTheChainAndDecideTheErrorKind() {
		final Exception network = new IOException("read", new SocketException("reset"));
		assertTrue(McErrorUtil.isCausedBy(network, SocketException.class));
		assertEquals("reset", McErrorUtil.getCause(network, SocketException.class).get().getMessage());
		assertTrue(McError.createCertificateException(network).isNone());

		final McError certificate = McError.createCertificateException(new IOException(new CertificateException("expired"))).get();
		assertFalse(McErrorUtil.showStackTraceFor(certificate));
		assertTrue(McErrorUtil.showStackTraceFor(McError.create("internal")));

		assertSame(certificate, McError.create(certificate));
	}
}
