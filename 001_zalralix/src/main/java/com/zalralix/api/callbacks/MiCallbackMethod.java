package com.zalralix.api.callbacks;

import com.zalralix.api.messages.MiMsg;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiFileSelector;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

/**
 * A callback from the server; T is the type of the client's answer.
 */
public interface MiCallbackMethod<T> extends Serializable {

	void accept(MiVisitor visitor);

	MiRequestContext getContext();

	void setContext(MiRequestContext context);

	interface MiMessageCallback<T> extends MiCallbackMethod<T> {
		MiMsg getMessage();
	}

	interface MiNotificationCallback extends MiMessageCallback<Void> {
	}

	/** Asks OK/cancel; the answer is true for OK, given after the timeout (seconds) at the latest. */
	interface MiWarningCallback extends MiMessageCallback<Boolean> {
		/** None when the question waits for the user. */
		MiOpt<Integer> getTimeout();
	}

	interface MiErrorCallback extends MiMessageCallback<Void> {
		MiOpt<Throwable> getCause();
	}

	interface MiShowProgressCallback extends MiCallbackMethod<Void> {
		MiText getDescription();
	}

	/** The answer is false when the user cancelled. */
	interface MiUpdateProgressCallback extends MiCallbackMethod<Boolean> {
		double getFraction();

		MiText getDescription();
	}

	interface MiRemoveProgressCallback extends MiCallbackMethod<Void> {
	}

	interface MiSetTestSystemModeCallback extends MiCallbackMethod<Void> {
		MiText getExplanation();
	}

	/** The answer is true when the entry in use may be taken over. */
	interface MiEntryInUseCallback extends MiCallbackMethod<Boolean> {
	}

	interface MiFileCreatedCallback extends MiCallbackMethod<Void> {
		McFileResource getFileResource();
	}

	/** The answer is the list of chosen file names. */
	interface MiFileRequestedCallback extends MiCallbackMethod<MiList<String>> {
		MiFileSelector getFileSelector();
	}

	interface MiVisitor {
		void notificationCallback(MiNotificationCallback cb);

		void warningCallback(MiWarningCallback cb);

		void errorCallback(MiErrorCallback cb);

		void showProgressCallback(MiShowProgressCallback cb);

		void updateProgressCallback(MiUpdateProgressCallback cb);

		void removeProgressCallback(MiRemoveProgressCallback cb);

		void setTestSystemMode(MiSetTestSystemModeCallback cb);

		void entryInUseCallback(MiEntryInUseCallback cb);

		void fileCreatedCallback(MiFileCreatedCallback cb);

		void fileRequestedCallback(MiFileRequestedCallback cb);
	}

	/**
	 * Computes a callback answer where it is run (e.g. on the display thread); get() gives the answer
	 * afterwards, or throws what call() threw.
	 */
	abstract class McCallbackRunnable<T> implements Runnable {

		private MiOpt<T> result = McOpt.none();
		private Exception error;

		public abstract MiOpt<T> call() throws Exception;

		@Override
		public final void run() {
			try {
				this.result = call();
			} catch(final Exception e) {
				this.error = e;
			}
		}

		public MiOpt<T> get() throws Exception {
			if(this.error != null) {
				throw this.error;
			}
			return this.result;
		}
	}
}
