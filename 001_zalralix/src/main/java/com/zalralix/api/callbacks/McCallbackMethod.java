/*
 * Provides the shared base of the server callbacks and the callbacks themselves. Each callback
 * holds a request context, which starts empty and is replaced through setContext. Each concrete
 * callback passes itself to the matching MiVisitor method in accept. The type parameter is the
 * type of the client's answer: Boolean for the warning, progress-update and entry-in-use
 * callbacks, MiList<String> for a file request, and Void for the rest. Notification, warning and
 * error callbacks share a nested base that holds the MiMsg. The mailbox callback's accept does
 * nothing, so a visitor never sees it.
 */
package com.zalralix.api.callbacks;

import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.messages.MiMsg;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiFileSelector;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

/**
 * Base of the server callbacks, holding the request context, and the callbacks themselves.
 */
public abstract class McCallbackMethod<T> implements MiCallbackMethod<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the empty context, so getContext does not return null before setContext is called.
	 */
	private MiRequestContext context = McRequestContext.empty();

	@Override
	public MiRequestContext getContext() {
		return this.context;
	}

	@Override
	public void setContext(final MiRequestContext context) {
		this.context = context;
	}

	@Override
	public String toString() {
		// Prints the class name with the context, e.g. "McWarningCallback [McRequestContext
		// [window=..., type=...]]".
		return getClass().getSimpleName() + " [" + this.context + "]";
	}

	/**
	 * Holds the message for the notification, warning and error callbacks. Being private, it can
	 * be extended only by classes nested in this file.
	 */
	private abstract static class McMessageCallback<T> extends McCallbackMethod<T> implements MiMessageCallback<T> {
		private static final long serialVersionUID = 1L;
		private final MiMsg message;

		McMessageCallback(final MiMsg message) {
			this.message = message;
		}

		@Override
		public MiMsg getMessage() {
			return this.message;
		}
	}

	public static final class McNotificationCallback extends McMessageCallback<Void> implements MiNotificationCallback {
		private static final long serialVersionUID = 1L;

		public McNotificationCallback(final MiMsg message) {
			super(message);
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.notificationCallback(this);
		}
	}

	public static final class McWarningCallback extends McMessageCallback<Boolean> implements MiWarningCallback {
		private static final long serialVersionUID = 1L;
		/**
		 * Seconds as given by the caller; any value of zero or below is read as no timeout.
		 */
		private final int timeout;

		public McWarningCallback(final MiMsg message, final int timeout) {
			super(message);
			this.timeout = timeout;
		}

		/**
		 * A timeout of 0 seconds means none.
		 */
		@Override
		public MiOpt<Integer> getTimeout() {
			// Example: a timeout of 30 gives opt(30), while 0 or -5 gives none, which means the
			// question waits for the user.
			return this.timeout > 0 ? McOpt.opt(Integer.valueOf(this.timeout)) : McOpt.<Integer> none();
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.warningCallback(this);
		}
	}

	public static final class McErrorCallback extends McMessageCallback<Void> implements MiErrorCallback {
		private static final long serialVersionUID = 1L;
		private final MiOpt<Throwable> cause;

		public McErrorCallback(final MiMsg message, final MiOpt<Throwable> cause) {
			super(message);
			this.cause = cause;
		}

		@Override
		public MiOpt<Throwable> getCause() {
			return this.cause;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.errorCallback(this);
		}
	}

	public static final class McShowProgressCallback extends McCallbackMethod<Void> implements MiShowProgressCallback {
		private static final long serialVersionUID = 1L;
		private final MiText description;

		public McShowProgressCallback(final MiText description) {
			this.description = description;
		}

		@Override
		public MiText getDescription() {
			return this.description;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.showProgressCallback(this);
		}
	}

	public static final class McUpdateProgressCallback extends McCallbackMethod<Boolean> implements MiUpdateProgressCallback {
		private static final long serialVersionUID = 1L;
		/**
		 * Stored as given, with no check that it lies between 0 and 1.
		 */
		private final double fraction;
		private final MiText description;

		public McUpdateProgressCallback(final double fraction, final MiText description) {
			this.fraction = fraction;
			this.description = description;
		}

		@Override
		public double getFraction() {
			return this.fraction;
		}

		@Override
		public MiText getDescription() {
			return this.description;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.updateProgressCallback(this);
		}
	}

	/**
	 * Has no fields beyond the context; what happens is up to the visitor's
	 * removeProgressCallback.
	 */
	public static final class McRemoveProgressCallback extends McCallbackMethod<Void> implements MiRemoveProgressCallback {
		private static final long serialVersionUID = 1L;

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.removeProgressCallback(this);
		}
	}

	public static final class McSetTestSystemModeCallback extends McCallbackMethod<Void> implements MiSetTestSystemModeCallback {
		private static final long serialVersionUID = 1L;
		private final MiText explanation;

		public McSetTestSystemModeCallback(final MiText explanation) {
			this.explanation = explanation;
		}

		@Override
		public MiText getExplanation() {
			return this.explanation;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.setTestSystemMode(this);
		}
	}

	/**
	 * Has no fields beyond the context; the handler answers it with a Boolean.
	 */
	public static final class McEntryInUseCallback extends McCallbackMethod<Boolean> implements MiEntryInUseCallback {
		private static final long serialVersionUID = 1L;

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.entryInUseCallback(this);
		}
	}

	public static final class McFileCreatedCallback extends McCallbackMethod<Void> implements MiFileCreatedCallback {
		private static final long serialVersionUID = 1L;
		private final McFileResource fileResource;

		public McFileCreatedCallback(final McFileResource fileResource) {
			this.fileResource = fileResource;
		}

		@Override
		public McFileResource getFileResource() {
			return this.fileResource;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.fileCreatedCallback(this);
		}
	}

	/**
	 * The handler reads getFileSelector and answers with the list of chosen names.
	 */
	public static final class McFileRequestedCallback extends McCallbackMethod<MiList<String>> implements MiFileRequestedCallback {
		private static final long serialVersionUID = 1L;
		private final MiFileSelector fileSelector;

		public McFileRequestedCallback(final MiFileSelector fileSelector) {
			this.fileSelector = fileSelector;
		}

		@Override
		public MiFileSelector getFileSelector() {
			return this.fileSelector;
		}

		@Override
		public void accept(final MiVisitor visitor) {
			visitor.fileRequestedCallback(this);
		}
	}

	/** A message the server announces to the session, for its mailbox (McMailbox): the client's proxy takes it, no handler sees it. */
	public static final class McMailboxCallback extends McCallbackMethod<Void> {
		private static final long serialVersionUID = 1L;
		private final MiMessage message;

		public McMailboxCallback(final MiMessage message) {
			this.message = message;
		}

		public MiMessage getMessage() {
			return this.message;
		}

		/**
		 * Does nothing, so dispatching to a visitor skips this callback; the message is read
		 * through getMessage instead.
		 */
		@Override
		public void accept(final MiVisitor visitor) {
		}
	}
}
