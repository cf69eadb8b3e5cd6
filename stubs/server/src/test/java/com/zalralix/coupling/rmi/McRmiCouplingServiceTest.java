package com.zalralix.coupling.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.coupling.protocol.MiCouplingSession;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class McRmiCouplingServiceTest {

	/** A caller on the display thread answers the login dialog's callbacks itself: they must come to the calling thread. */
	@Test
	void callbacksAreAnsweredOnTheCallingThread() throws Exception {
		final int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final MiCouplingSession session = new MiCouplingSession() {
			@Override
			public Object handle(final Serializable request, final MiCallbackHandler clientCallbacks) throws Exception {
				return clientCallbacks.handleCallback(new McCallbackMethod.McUpdateProgressCallback(0.5, McText.text("half"))).get();
			}

			@Override
			public void close() {
			}
		};
		try (McRmiCouplingServer server = new McRmiCouplingServer("127.0.0.1", port, () -> session)) {
			final McRmiCouplingService service = new McRmiCouplingService("127.0.0.1", port);
			final Thread caller = Thread.currentThread();
			final Object answer = service.call("login", new MiCallbackHandler() {
				@Override
				@SuppressWarnings("unchecked")
				public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) {
					return McOpt.opt((T)Boolean.valueOf(Thread.currentThread() == caller));
				}
			});
			service.close();
			assertEquals(Boolean.TRUE, answer);
		}
	}
}
