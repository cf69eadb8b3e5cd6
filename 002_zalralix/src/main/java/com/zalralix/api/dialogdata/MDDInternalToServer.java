package com.zalralix.api.dialogdata;

import com.zalralix.api.appcall.MAppCall;

/** Dialog data the client keeps for the server and sends back with its next call. */
public final class MDDInternalToServer {
	private MDDInternalToServer() {
	}

	/** A record lock the server holds for this client; EMPTY when none is held. */
	public abstract static class MLock {
		public static final MLock EMPTY = new MLock() {
			@Override
			public String getLockString() {
				return "";
			}
		};

		/** The lock as it is sent back to the server, empty for no lock. */
		public abstract String getLockString();

		public boolean isEmpty() {
			return getLockString().isEmpty();
		}

		/** A lock held through the app call it was received on. */
		public static final class Proper extends MLock {
			private final MAppCall appCall;
			private final String lock;

			public Proper(final MAppCall appCall, final String lock) {
				this.appCall = appCall;
				this.lock = lock;
			}

			public MAppCall getAppCall() {
				return this.appCall;
			}

			@Override
			public String getLockString() {
				return this.lock;
			}
		}
	}
}
