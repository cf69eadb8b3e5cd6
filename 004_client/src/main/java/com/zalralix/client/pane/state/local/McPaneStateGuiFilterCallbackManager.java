/*
 * Passes filter events from the pane state on to one GUI filter callback, held in a weak-reference
 * wrapper that starts as McWeakReference.NULL(). Each forwarding method does nothing unless the
 * wrapper yields a defined value, so calls made before registerCallback or after
 * removeFilterCallback are dropped. Focus handling also works on shared objects: applyFocus and
 * retrieveFocus first notify the pane-level callback manager, then the GUI filter callback, and
 * then update the InFilter and InFilterSearch contexts in McContextService.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiFilter.MiCallback;
import com.zalralix.client.workspace.common.MiWorkspace.MeLayoutType;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;

final class McPaneStateGuiFilterCallbackManager implements MiCallback {

	/**
	 * Queried for the current column, its field state, the row count and whether focus is in the
	 * search row, and asked to move focus into the search row.
	 */
	private final McAbstractPaneStateFilter paneState;
	private final McPaneStateGuiCallbackManager paneStateCallbackManager;
	private MiWeakReference<MiCallback> paneGuiFilterCallbackRef = McWeakReference.NULL();

	McPaneStateGuiFilterCallbackManager(final McPaneStateGuiCallbackManager paneStateCallbackManager, final McAbstractPaneStateFilter paneState) {
		this.paneStateCallbackManager = paneStateCallbackManager;
		this.paneState = paneState;
	}

	void registerCallback(final MiCallback callback) {
		// Replaces any earlier callback, since only one GUI filter callback is held at a time.
		this.paneGuiFilterCallbackRef = McWeakReference.create(callback);
	}

	void removeFilterCallback() {
		this.paneGuiFilterCallbackRef = McWeakReference.NULL();
	}

	@Override
	public void filterOptionChanged() {
		final MiOpt<MiCallback> paneGuiFilterCallbackPtr = this.paneGuiFilterCallbackRef.get();
		if(paneGuiFilterCallbackPtr.isDefined()) {
			final MiCallback paneGuiFilterCallback = paneGuiFilterCallbackPtr.get();
			paneGuiFilterCallback.filterOptionChanged();
		}
	}

	@Override
	public void restrictionUpdated() {
		final MiOpt<MiCallback> paneGuiFilterCallbackPtr = this.paneGuiFilterCallbackRef.get();
		if(paneGuiFilterCallbackPtr.isDefined()) {
			final MiCallback paneGuiFilterCallback = paneGuiFilterCallbackPtr.get();
			paneGuiFilterCallback.restrictionUpdated();
		}
	}

	@Override
	public void filterSearchFavoritesChanged() {
		final MiOpt<MiCallback> paneGuiFilterCallbackPtr = this.paneGuiFilterCallbackRef.get();
		if(paneGuiFilterCallbackPtr.isDefined()) {
			final MiCallback paneGuiFilterCallback = paneGuiFilterCallbackPtr.get();
			paneGuiFilterCallback.filterSearchFavoritesChanged();
		}

	}

	@Override
	public void applyCompactMode(final MeLayoutType compactMode) {
		final MiOpt<MiCallback> paneGuiFilterCallbackPtr = this.paneGuiFilterCallbackRef.get();
		if(paneGuiFilterCallbackPtr.isDefined()) {
			final MiCallback paneGuiFilterCallback = paneGuiFilterCallbackPtr.get();
			paneGuiFilterCallback.applyCompactMode(compactMode);
		}

	}

	@Override
	public void applyFocus(final boolean parentHasFocus) {
		// The whole focus step is skipped when the current column has a field state that is not
		// filterable, so neither manager nor context is touched.
		if(isFocusAllowedInSearchRow()) {
			// The pane-level manager is told before the GUI callback is looked up, so it hears of
			// focus even when no filter GUI is registered.
			this.paneStateCallbackManager.applyFocus(parentHasFocus);
			final MiOpt<MiCallback> callbackPtr = this.paneGuiFilterCallbackRef.get();
			if(callbackPtr.isDefined()) {
				final MiCallback callback = callbackPtr.get();
				// Runs before forwarding, so the GUI callback already sees focus in the search row
				// when the table has no rows.
				moveFocusToSearchRowWhenTableIsEmpty();
				callback.applyFocus(parentHasFocus);
				McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InFilter");
				// InFilter is set on every forwarded focus; InFilterSearch is set only while focus
				// is in the search row and is deactivated otherwise.
				if(this.paneState.isFocusInSearchRow()) {
					McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InFilterSearch");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InFilterSearch");
				}
			}
		}
	}

	private boolean isFocusAllowedInSearchRow() {
		final MiIdentifier currentColumn = this.paneState.getCurrentColumn();
		// With no field state for the current column the result is true, so such columns never
		// block focus; a column with a non-filterable field state gives false.
		if(this.paneState.getFieldState(currentColumn).isDefined()) {
			return this.paneState.getFieldState(currentColumn).get().isFilterable();
		} else {
			return true;
		}
	}

	private void moveFocusToSearchRowWhenTableIsEmpty() {
		// Needs both conditions: an empty table with focus already in the search row leaves focus
		// as it is.
		if(this.paneState.getRowCount() == 0 && !this.paneState.isFocusInSearchRow()) {
			this.paneState.focusSearchRow();
		}
	}

	@Override
	public void retrieveFocus() {
		// Not gated by filterability, unlike applyFocus. InFilterSearch is set here even without a
		// GUI callback; with one, it is set again after InFilter.
		this.paneStateCallbackManager.retrieveFocus();
		McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InFilterSearch");
		final MiOpt<MiCallback> callbackPtr = this.paneGuiFilterCallbackRef.get();
		if(callbackPtr.isDefined()) {
			callbackPtr.get().retrieveFocus();
			McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InFilter");
			McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InFilterSearch");
		}
	}

	@Override
	public String toString() {
		// Delegates to the pane-level manager rather than describing the filter callback.
		return this.paneStateCallbackManager.toString();
	}
}
