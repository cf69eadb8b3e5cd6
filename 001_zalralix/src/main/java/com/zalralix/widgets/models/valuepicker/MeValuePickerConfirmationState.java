package com.zalralix.widgets.models.valuepicker;

/** Whether a picked value is taken at once (CONFIRMED) or must still be confirmed by the user. */
public enum MeValuePickerConfirmationState {
	CONFIRMED, UNCONFIRMED
}
