package com.zalralix.util.listener;

/**
 * A change that carries nothing but its id.
 */
public final class McSimpleChangeId extends McAbstractChangeId<McSimpleChangeId.McSimpleChange> {

	public McSimpleChangeId(final String description) {
		super(description);
	}

	public static final class McSimpleChange implements MiChange {

		static final McSimpleChange INSTANCE = new McSimpleChange();

		private McSimpleChange() {
		}
	}
}
