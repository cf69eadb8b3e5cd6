package com.zalralix.util.listener;

/**
 * A change of the index range from start to end, both included.
 */
public final class McRangeChangeId extends McAbstractChangeId<McRangeChangeId.McRangeChange> {

	public McRangeChangeId(final String description) {
		super(description);
	}

	public static final class McRangeChange implements MiChange {

		private final int start;
		private final int end;

		McRangeChange(final int start, final int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return this.start;
		}

		public int getEnd() {
			return this.end;
		}
	}
}
