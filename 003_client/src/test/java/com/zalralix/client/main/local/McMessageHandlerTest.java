/*
 * Tests that the message handler created for a client main turns a systems-messages-changed
 * message in the context's mailbox into one get-messages request for its ids, and takes that
 * message out so later listeners see only the other message. All collaborators are dynamic
 * proxies. The context answers every call with one Subject. The client proxy hands out that
 * context and records and fails every other call. The client main returns the client proxy for
 * every call.
 */
package com.zalralix.client.main.local;

import static com.zalralix.util.McKey.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.sysmsg.McSystemMessagesChanged;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.coupling.protocol.messages.McGetMessagesRequest;
import com.zalralix.util.McOpt;

import java.lang.reflect.Proxy;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class McMessageHandlerTest {

	/**
	 * Identity equals and hashCode are answered here so the proxies can be compared and hashed;
	 * every other call goes to the given handler.
	 */
	private static <T> T fake(final Class<T> type, final java.lang.reflect.InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return handler.invoke(proxy, method, args);
			}
		}));
	}

	@Test
	void changedSystemMessagesAreFetchedAndTakenOutOfTheMailbox() {
		final Subject subject = new Subject();
		// Every call on the context answers with the same Subject.
		final MiClientContext context = fake(MiClientContext.class, (p, m, a) -> subject);
		final List<Object> requests = new ArrayList<>();
		// the server is down: the fetch fails, which the handler only logs
		final MiClientProxy4Main clientProxy = fake(MiClientProxy4Main.class, (p, m, a) -> {
			if (m.getName().equals("getClientContext")) {
				return McOpt.opt(context);
			}
			// For any call other than getClientContext, the first argument is recorded as the
			// request before the call fails.
			requests.add(a[0]);
			throw new IllegalStateException("server down");
		});
		// The handler is created before the messages are added, so it can react to them as they
		// arrive.
		McMessageHandler.createFor(fake(MiClientMain.class, (p, m, a) -> clientProxy));

		final List<MiMessage> seenLater = new ArrayList<>();
		// Inside runInContext, McMailbox.getCurrent finds this context's mailbox.
		McClientContextManager.runInContext(context, (PrivilegedAction<Void>)() -> {
			final McMailbox mailbox = McMailbox.getCurrent().get();
			mailbox.addMessage(new McSystemMessagesChanged(Arrays.asList(key("m1"), key("m2"))));
			final MiMessage other = new MiMessage() {
				private static final long serialVersionUID = 1L;
			};
			mailbox.addMessage(other);
			// Added after both messages, this listener sees whatever is still in the mailbox;
			// returning KEEP leaves those messages in place.
			mailbox.addListener((box, message) -> {
				seenLater.add(message);
				return McMailbox.Action.KEEP;
			});
			return null;
		});

		// Exactly one request was made even though it failed; its message ids are the two from the
		// changed-message, in order.
		assertEquals(1, requests.size());
		assertEquals(Arrays.asList(key("m1"), key("m2")), ((McGetMessagesRequest)requests.get(0)).getMessageIds());
		// only the other message was kept for listeners that come later
		assertEquals(1, seenLater.size());
		assertFalse(seenLater.get(0) instanceof McSystemMessagesChanged);
	}
}
