/*
 * Immutable pane-model response, built by McBuilder, that carries the response type and two change
 * flags.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.MiBuilder;

final class McResponse implements MiPaneModel4State.MiResponse {

	/**
	 * Both flags default to false unless set; each setter returns the builder so that calls can be
	 * chained before build().
	 */
	public final static class McBuilder implements MiBuilder<MiPaneModel4State.MiResponse> {
		private final MiPaneModel4State.MiResponseType _responseType;
		private boolean _paneModeChanged = false;
		private boolean _readOnlyChanged = false;

		public McBuilder(final MiPaneModel4State.MiResponseType responseType) {
			_responseType = responseType;
		}

		public McBuilder paneModeChanged(final boolean paneModeChanged) {
			_paneModeChanged = paneModeChanged;
			return this;
		}

		public McBuilder readOnlyChanged(final boolean readOnlyChanged) {
			_readOnlyChanged = readOnlyChanged;
			return this;
		}

		@Override
		public MiPaneModel4State.MiResponse build() {
			return new McResponse(this);
		}
	}

	private final MiPaneModel4State.MiResponseType responseType;
	private final boolean paneModeChanged;
	private final boolean readOnlyChanged;

	/**
	 * Copies the builder's fields, so changing the builder after build() does not affect this
	 * response.
	 */
	private McResponse(final McBuilder builder) {
		responseType = builder._responseType;
		paneModeChanged = builder._paneModeChanged;
		readOnlyChanged = builder._readOnlyChanged;
	}

	@Override
	public MiPaneModel4State.MiResponseType getResponseType() {
		return responseType;
	}

	@Override
	public boolean isPaneModeChanged() {
		return paneModeChanged;
	}

	@Override
	public boolean isReadOnlyChanged() {
		return readOnlyChanged;
	}

}
