package com.zalralix.widgets.tabs;

/** Asked before the user's click changes a tab folder's selection; false keeps the selection. */
public interface SelectionValidator {

	boolean isValid(int requestedSelectionIndex);
}
