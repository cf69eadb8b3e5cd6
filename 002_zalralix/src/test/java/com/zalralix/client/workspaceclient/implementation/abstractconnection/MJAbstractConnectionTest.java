/*
 * Checks that a connection started with start() reports the end of its peer's stream through the
 * handler's disconnected() callback. The input side is an object stream over a bare serialization
 * header, and the output side writes into memory. A latch lets the test thread wait for the
 * callback, which arrives from another thread.
 */
package com.zalralix.client.workspaceclient.implementation.abstractconnection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.zalralix.client.workspaceclient.connection.MIConnectDisconnectHandler;

class MJAbstractConnectionTest {

	@Test
	void aPeerThatClosesTheLinkIsToldToTheDisconnectHandler() throws Exception {
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		// Flushing a fresh ObjectOutputStream writes only its stream header, which the
		// ObjectInputStream constructor then consumes.
		new ObjectOutputStream(header).flush();
		final CountDownLatch disconnected = new CountDownLatch(1);
		final MJAbstractConnection connection = new MJAbstractConnection() {
			@Override
			protected ObjectInputStream createObjectInputStream() {
				try {
					// the stream header, then the end of the stream
					return new ObjectInputStream(new ByteArrayInputStream(header.toByteArray()));
				} catch(final IOException e) {
					// The overridden factory method declares no checked exception, so the
					// IOException is wrapped.
					throw new UncheckedIOException(e);
				}
			}

			@Override
			protected ObjectOutputStream createObjectOutputStream() {
				try {
					return new ObjectOutputStream(new ByteArrayOutputStream());
				} catch(final IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			protected void startedResponseThreadAboutToEnd() {
			}
		};
		connection.setConnectDisconnectHandler(new MIConnectDisconnectHandler() {
			@Override
			public void connected() {
			}

			@Override
			public void disconnected() {
				disconnected.countDown();
			}
		});
		connection.start();
		// await returns false if 10 seconds pass without the callback, so the test fails instead
		// of hanging.
		assertTrue(disconnected.await(10, TimeUnit.SECONDS));
	}
}
