/*
 * Listens on the mailboxes of every client context and, when a system-messages-changed notice
 * arrives, fetches the new messages by ID from the server and shows them on the SWT UI thread. The
 * public showMessages() instead fetches all NEW and VISIBLE messages and shows them on the calling
 * thread, which must therefore be the UI thread because it creates shells. Each message is shown
 * in a one-button dialog with its time window appended. After the dialog returns, the server is
 * asked to move a NEW or VISIBLE message to HIDDEN.
 */
package com.zalralix.client.main.local;

import static com.zalralix.client.common.messages.McClientText.dismissButtonText;
import static com.zalralix.util.McOpt.opt;
import static com.zalralix.util.McText.text;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.mailbox.McMailbox.Action;
import com.zalralix.api.mailbox.MiMailboxListener;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.api.sysmsg.McSystemMessage.Scope;
import com.zalralix.api.sysmsg.McSystemMessagesChanged;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.coupling.protocol.messages.McGetMessagesRequest;
import com.zalralix.coupling.protocol.messages.McSetMessageScopeRequest;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.MiSet;

import java.security.PrivilegedAction;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collection;
import java.util.Locale;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// the code to handle online broadcasted messages in layer
public final class McMessageHandler implements MiMailboxListener {
	private static final Logger logger = LoggerFactory.getLogger(McMessageHandler.class);
	private static final Locale clientLocale = McLocaleManager.getClientLocale();
	private static final ZoneId clientZoneId = ZoneId.systemDefault();
	/**
	 * Formats a FULL date with a SHORT time in the client locale; the system zone lets it format
	 * values that carry no zone of their own.
	 */
	private static final DateTimeFormatter formatter =
		DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL, FormatStyle.SHORT).withLocale(clientLocale).withZone(clientZoneId);
	private final MiClientProxy4Main clientProxy;

	private McMessageHandler(final MiClientMain clientMain) {
		this.clientProxy = clientMain.getClientProxy();
		// runInContext binds each client context in turn, so McMailbox.getCurrent() resolves the
		// mailbox of that context; a context with no current mailbox is skipped because the loop
		// over the optional runs zero times.
		for (final MiClientContext clientContext : this.clientProxy.getClientContext()) {
			McClientContextManager.runInContext(clientContext, (PrivilegedAction<Void>)() -> {
				for (final McMailbox mailbox : McMailbox.getCurrent()) {
					mailbox.addListener(McMessageHandler.this);
				}
				return null;
			});
		}
	}

	public static McMessageHandler createFor(final MiClientMain clientMain) {
		return new McMessageHandler(clientMain);
	}

	@Override
	public Action onAddMessage(final McMailbox mailbox, final MiMessage message) {
		// castOpt yields the message only if it is a McSystemMessagesChanged, so this body runs at
		// most once. The notice is then deleted from the mailbox even when the fetch fails, while
		// any other message is kept.
		for (final McSystemMessagesChanged smc : McClassUtil.castOpt(McSystemMessagesChanged.class, message)) {
			final Collection<MiKey> newMessageIDs = smc.getNewMessageIDs();
			try {
				final MiSet<McSystemMessage> messages = this.clientProxy.executeRequest(new McGetMessagesRequest(
					newMessageIDs));
				logger.info("Got all changed messages from server: {}", messages);
				// SWT only allows dialogs to be built on the UI thread, so the display work is
				// queued there and this listener returns at once.
				Display.getDefault().asyncExec(() -> this.showMessages(messages));
			} catch (final Exception e) {
				logger.error("Error getting messages from server: " + newMessageIDs, e);
			}
			return Action.DELETE;
		}
		return Action.KEEP;
	}

	public void showMessages() {
		try {
			final MiSet<McSystemMessage> messages =
				this.clientProxy.executeRequest(new McGetMessagesRequest(McSystemMessage.Scope.NEW));
			// The NEW set is extended in place with the VISIBLE ones; if either request throws,
			// nothing is shown.
			messages
				.addAll((Collection<McSystemMessage>)this.clientProxy.executeRequest(new McGetMessagesRequest(McSystemMessage.Scope.VISIBLE)));
			logger.info("Got all new and visible messages from server: {}", messages);
			this.showMessages(messages);
		} catch (final Exception e) {
			logger.error("Error getting messages from server", e);
		}
	}

	private void showMessages(final MiSet<McSystemMessage> messages) {
		for (final McSystemMessage message : messages) {
			// A throwaway trimless shell parents each dialog and is disposed in the finally block
			// even if the dialog throws.
			final Shell parentShell = new Shell(SWT.NO_TRIM);
			final IShellProvider shell = new IShellProvider() {
				@Override
				public Shell getShell() {
					return parentShell;
				}
			};
			final MiText messageTitle = message.getText().getTitle();
			String messageText = message.getText().getMessage().asString();
			if (message.getTime().getStart().isDefined()) {
				final String fromTime = formatter.format(message.getTime().getStart().get());
				final String toTime = formatter.format(message.getTime().getShowTo());
				// The empty %6s argument pads six spaces, so after a blank line the range starts
				// with eight spaces before "from - to". The single-time case below uses %10s and
				// so gets twelve.
				messageText = String.format("%s %n%n %6s %s - %s", messageText, "", fromTime, toTime);
			} else if (message.getTime().getAt().isDefined()) {
				final String atTime = formatter.format(message.getTime().getAt().get());
				messageText = String.format("%s %n%n %10s %s", messageText, "", atTime);
			}
			try {
				McMessageDialog.showOneButtonDialog(opt(shell), text(messageText), messageTitle, dismissButtonText(),
					SWT.ICON_INFORMATION, true);
			} finally {
				parentShell.dispose();
			}
			Scope scope;
			// NEW and VISIBLE both become HIDDEN once dismissed, which takes the message out of
			// the scopes showMessages() fetches; any other scope is sent back unchanged. A failed
			// request is only logged, and the loop moves on to the next message.
			final boolean isInNewOrVisibleState = (message.getScope() == Scope.VISIBLE) | (message.getScope() == Scope.NEW);
			if (isInNewOrVisibleState) {
				scope = Scope.HIDDEN;
			} else {
				scope = message.getScope();
			}
			final McSetMessageScopeRequest request = new McSetMessageScopeRequest(scope, message.getDigest());
			try {
				this.clientProxy.executeRequest(request);
			} catch (final Exception e) {
				logger.error("Error executing request {}: {}", request.getRequestDescription(), e);
			}
		}
	}
}
