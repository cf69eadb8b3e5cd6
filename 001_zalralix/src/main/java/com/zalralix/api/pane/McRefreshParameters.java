/*
 * Refresh settings for a pane that can only be created through the nested Builder, because the
 * constructor is private. The constructor copies the builder's three values into final fields, so
 * later builder calls do not change an instance that was already built. defaultParameters is a
 * plain build with the builder's initial values.
 */
package com.zalralix.api.pane;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McRefreshParameters implements MiRefreshParameters {

	private static final long serialVersionUID = 1L;

	private final boolean keepFocusOnRecord;
	private final boolean closeForEdit;
	private final MiOpt<Integer> pageOffset;

	private McRefreshParameters(final Builder builder) {
		this.keepFocusOnRecord = builder.keepFocusOnRecord;
		this.closeForEdit = builder.closeForEdit;
		this.pageOffset = builder.pageOffset;
	}

	/** Keep the focused record, leave edit mode, stay on the page. */
	public static MiRefreshParameters defaultParameters() {
		return new Builder().build();
	}

	@Override
	public boolean keepFocusOnRecord() {
		return this.keepFocusOnRecord;
	}

	@Override
	public boolean closeForEdit() {
		return this.closeForEdit;
	}

	@Override
	public MiOpt<Integer> getPageOffset() {
		return this.pageOffset;
	}

	public static final class Builder {
		private boolean keepFocusOnRecord = true;
		private boolean closeForEdit = true;
		private MiOpt<Integer> pageOffset = McOpt.none();

		public Builder keepFocusOnRecord(final boolean keep) {
			this.keepFocusOnRecord = keep;
			return this;
		}

		public Builder closeForEdit(final boolean close) {
			this.closeForEdit = close;
			return this;
		}

		public Builder pageOffset(final MiOpt<Integer> offset) {
			this.pageOffset = offset;
			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current values, so one builder can
		 * produce several configurations in turn.
		 */
		public MiRefreshParameters build() {
			return new McRefreshParameters(this);
		}
	}
}
