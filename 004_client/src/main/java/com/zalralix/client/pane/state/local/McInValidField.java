/*
 * Immutable pairing of a pane field that failed validation with the error message to show for it.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.MiText;

final class McInValidField {

	private final MiPaneFieldState field;
	private final MiText errorMessage;

	McInValidField(MiPaneFieldState field, MiText errorMessage) {
		super();
		this.field = field;
		this.errorMessage = errorMessage;
	}

	MiPaneFieldState getField() {
		return field;
	}

	MiText getErrorMessage() {
		return errorMessage;
	}

}
