/*
 * Forwards every field-state GUI notification to at most one registered GUI callback, held through
 * a weak reference. Each method reads the reference afresh and does nothing when no callback is
 * registered or the reference no longer yields one. In that case
 * getSelectedTextInFocusedFieldState returns none and toString returns an empty string.
 * registerCallback replaces any earlier callback, and removeCallback resets the reference to the
 * empty one.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui.MiCallback;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.widgets.models.MeDirection;

final class McFieldStateGuiCallbackManager implements MiCallback {

	/**
	 * Starts as the empty reference, so notifications sent before registerCallback are dropped
	 * silently.
	 */
	private MiWeakReference<MiCallback> fieldGuiCallbackRef = McWeakReference.NULL();

	McFieldStateGuiCallbackManager() {}

	void registerCallback(final MiCallback callback) {
		// The reference is replaced, not added to, so only the last registered callback receives
		// notifications.
		this.fieldGuiCallbackRef = McWeakReference.create(callback);
	}

	void removeCallback() {
		this.fieldGuiCallbackRef = McWeakReference.NULL();
	}

	@Override
	public void currentValueChanged(final boolean useFormatting) {
		// The reference is read once into a local, so the check and the call act on the same
		// object.
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.currentValueChanged(useFormatting);
		}
	}

	@Override
	public void closedStateChanged() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.closedStateChanged();
		}
	}

	@Override
	public void waitingStateChanged() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.waitingStateChanged();
		}
	}

	@Override
	public void mandatoryStateChanged() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.mandatoryStateChanged();
		}
	}

	@Override
	public void shadowTitleChanged() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.shadowTitleChanged();
		}
	}

	@Override
	public void styleChanged() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.styleChanged();
		}
	}

	@Override
	public void updateCaretPosition() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.updateCaretPosition();
		}
	}

	@Override
	public void applyFocus(final MeDirection direction, final boolean parentHasFocus) {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.applyFocus(direction, parentHasFocus);
		}
	}

	@Override
	public void retrieveFocus() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.retrieveFocus();
		}
	}

	@Override
	public String toString() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();
		// Gives the callback's text when one is present, otherwise an empty string.
		return fieldGuiCallbackPtr.isDefined() ? fieldGuiCallbackPtr.get().toString() : "";
	}

	@Override
	public void selectText() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();

		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			fieldGuiCallback.selectText();
		}
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();
		if(fieldGuiCallbackPtr.isDefined()) {
			return fieldGuiCallbackPtr.get().getSelectedTextInFocusedFieldState();
		} else {
			// With no callback there is no selection to report, so none is returned.
			return McOpt.none();
		}
	}

	@Override
	public void dispose() {
		final MiOpt<MiCallback> fieldGuiCallbackPtr = fieldGuiCallbackRef.get();
		if(fieldGuiCallbackPtr.isDefined()) {
			final MiCallback fieldGuiCallback = fieldGuiCallbackPtr.get();
			// The disposed callback stays registered; only removeCallback clears the reference.
			fieldGuiCallback.dispose();
		}
	}
}
