package com.zalralix.api.pane.request;

/**
 * What a pane request asks the server to do.
 */
public enum MeRequestType {
	NONE,
	REFRESH,
	NAVIGATE_TO_ROW,
	INITIALIZE_CARD,
	INITIALIZE_ROW,
	UPDATE_CARD,
	UPDATE_ROW,
	DELETE_CARD,
	DELETE_ROW,
	MOVE_ROW_AFTER,
	INDENT_ROW_BENEATH,
	OUTDENT_ROW_AFTER,
	CREATE,
	ACTION,
	PRINTTHIS,
	RUNREPORT,
	EDIT,
	UNEDIT,
	FK_SEARCH,
	ADDITIONAL_PANE;

	/** The operations that have a card and a row (table) form. */
	public enum MeGeneric {
		INITIALIZE(INITIALIZE_CARD, INITIALIZE_ROW),
		UPDATE(UPDATE_CARD, UPDATE_ROW),
		DELETE(DELETE_CARD, DELETE_ROW);

		private final MeRequestType card;
		private final MeRequestType row;

		MeGeneric(final MeRequestType card, final MeRequestType row) {
			this.card = card;
			this.row = row;
		}

		public MeRequestType get(final boolean isCard) {
			return isCard ? this.card : this.row;
		}
	}

	/** True for the card and the row form of the operation. */
	public boolean isLike(final MeGeneric generic) {
		return this == generic.card || this == generic.row;
	}

	public boolean isEditRequest() {
		return this == EDIT;
	}

	/** Requests that give the pane new data without reading the data it has. */
	public boolean doNotNeedOldData() {
		switch(this) {
		case REFRESH:
		case CREATE:
		case INITIALIZE_CARD:
		case INITIALIZE_ROW:
		case FK_SEARCH:
		case ADDITIONAL_PANE:
			return true;
		default:
			return false;
		}
	}
}
