/*
 * Swing combo box model whose values arrive asynchronously. getOrUpdateValues asks the subclass's
 * getValues to start a fetch, and the subclass reports the outcome through waitingForValuesEnded.
 * Until values are enabled, the model reports eight placeholder rows and null elements, and timers
 * fire contents-changed events so a renderer can animate the waiting state, then a fade out of it
 * and a fade in of the values. The state flags are shared between EDT callers and timer tasks; the
 * tasks reach the EDT through invokeAndWait or invokeLater. The selection is held locally while
 * values are unavailable and is otherwise delegated to the subclass.
 */
package com.zalralix.widgets;

import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MThisPlatform;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

/*
 * WARNING: All methods must be called from the EDT unless specified otherwise.
 */
public abstract class MJAsynchronousComboBoxModel extends AbstractListModel implements ComboBoxModel {

	// Size reported while no values are available.
	private static final int MINIMUM_SIZE_FOR_POPUP_IN_ANIMATION_MODE = 8;

	/**
	 * Holds the selection whenever values are unavailable or out of date.
	 */
	protected Object selectedItem;

	public MJAsynchronousComboBoxModel() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
	}

	/**
	 * Stays false until uiAvailable() is called; while it is false, getElementAt never starts a
	 * fetch.
	 */
	private boolean uiAvailable = false;
	/**
	 * The two isInFire flags are raised while events are being fired, so getElementAt calls made
	 * by listeners return null instead of starting a fetch.
	 */
	private boolean isInFireContentsChanged = false;
	private boolean isInFireSelectedItemChanged = false;
	private boolean valuesAvailable = false;
	/**
	 * True only for the duration of the getValues call. It lets waitingForValuesEnded tell a
	 * synchronous answer, which is enabled at once, from a later one, which is faded in.
	 */
	private boolean isInGetValues = false;
	private boolean waitingForValues = false;
	private boolean waitingForValuesFailed = false;
	private Timer waitingTimer;
	private boolean fadingWaitingForValuesOut = false;
	private boolean fadingValuesIn = false;
	/**
	 * Written by fadeValues during a fade; killAllTimers resets it to 0.
	 */
	private float fadingPercent; // 0.0 - 1.0
	private Timer fadingTimer;
	/**
	 * Ensures that at most one deferred fetch is queued on the EDT at a time.
	 */
	private boolean requestForFavoritesOnEventQueue = false;

	private boolean isInFire() {
		return isInFireContentsChanged || isInFireSelectedItemChanged;
	}

	/**
	 * No code shown here clears the flag again.
	 */
	public void uiAvailable() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		final boolean oldUiAvailable = uiAvailable;
		uiAvailable = true;
		// No events are fired here at present.
	}

	/**
	 * Fires a change over every current row so renderers paint the next waiting-animation frame.
	 */
	private void tick() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		fireContentsChanged();
	}

	public boolean isValuesAvailable() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return valuesAvailable;
	}

	public boolean isWaitingForValues() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return waitingForValues;
	}

	public boolean isFadingWaitingForValuesOut() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return fadingWaitingForValuesOut;
	}

	public boolean isFadingValuesIn() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return fadingValuesIn;
	}

	public float getFadingPercent() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return fadingPercent;
	}

	public boolean isWaitingForValuesFailed() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return waitingForValuesFailed;
	}

	/**
	 * A contents-changed event that is in progress also counts as animating.
	 */
	public boolean isAnimating() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return isInFireContentsChanged ||
				waitingForValues ||
				waitingForValuesFailed ||
				fadingWaitingForValuesOut ||
				fadingValuesIn;
	}

	// We have to be understanding about the values still beeing out of date.
	// It simply signales that there is request for the values/update not that the request is answered.
	// The request will not complete untill the waitingForValuesEnded method is called.
	public void getOrUpdateValues() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		// A call made while a fetch is pending is ignored, so the pending fetch is never
		// restarted.
		if (!waitingForValues) {
			// Clears any fade timer or flags left from the previous round before the new wait
			// begins.
			killAllTimers();
			valuesAvailable = false;
			waitingForValues = true;
			waitingForValuesFailed = false;
			// Fired before getValues so listeners already see the waiting state, with getSize
			// returning the placeholder 8.
			fireContentsChanged();
			assert !isInGetValues : "Internal consistency error, 'isInGetValues' expected to be false";
			// Must be set before getValues so that a synchronous waitingForValuesEnded call inside
			// it takes the no-fade path.
			isInGetValues = true;
			try {
				getValues();
				assert isInGetValues : "Internal consistency error, 'isInGetValues' were changed by the call to 'getValues()'";
			} finally {
				isInGetValues = false;
			}
			// If 'getValues()' did not end the waiting synchronously, tick so the waiting state gets repainted.
			if (waitingForValues) {
				// A daemon timer, so it does not keep the JVM alive.
				waitingTimer = new Timer(true);
				// Platforms that cannot animate get one queued repaint instead of periodic ticks.
				if (!MThisPlatform.getThisPlatform().isAnimationCapable()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tick();
						}
					});
				} else {
					// First tick after 10 ms, then every 50 ms, about 20 frames a second.
					// invokeAndWait makes the timer thread wait for each tick to finish on the
					// EDT.
					waitingTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										tick();
									}
								});
							} catch (final InterruptedException e) {
								// Interruption or a failure inside tick is rethrown on the timer
								// thread as MInternalError.
								throw new MInternalError(e);
							} catch (final InvocationTargetException e) {
								throw new MInternalError(e);
							}
						}
					}, 10, 50);
				}
			}
		}
	}

	protected abstract void getValues();

	protected abstract boolean isValuesOutOfDate();

	// 'valuesEnabled' and 'valuesDisabled' may be null
	protected void waitingForValuesEnded(final boolean waitingForValuesFailed, final Runnable valuesEnabled, final Runnable valuesDisabled) {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		// If no wait is pending, the else branch only cancels timers.
		if (waitingForValues) {
			killAllTimers();
			waitingForValues = false;
			this.waitingForValuesFailed = waitingForValuesFailed;
			// Failure path: disableValues checks the reset state before valuesDisabled runs;
			// valuesAvailable stays false.
			if (waitingForValuesFailed) {
				disableValues();
				if (valuesDisabled != null) {
					try {
						valuesDisabled.run();
					} catch (final Exception e) {
						throw new MInternalError("Did not expect the 'valuesDisabled' runnable to fail with a exception", e);
					}
				}
			} else {
				// When called from inside getValues, the else branch enables the values at once
				// with no fade.
				if (!isInGetValues) {
					// The values arrived after 'getValues()' returned: fade the waiting state out and the values in.
					fadingPercent = 1.0f;
					// The fade starts at 1.0, so the first frame still shows the waiting state in
					// full.
					fadingWaitingForValuesOut = true;
					fadingTimer = new Timer(true);
					// Without animation, one queued task runs both phases back to back: it
					// switches to values, runs valuesEnabled, then ends the fade and enables the
					// values.
					if (!MThisPlatform.getThisPlatform().isAnimationCapable()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// If a new getOrUpdateValues has run killAllTimers in the
								// meantime, both flags are false and this queued task does
								// nothing.
								if (fadingWaitingForValuesOut) {
									fadingWaitingForValuesOut = false;
									valuesAvailable = true;
									fadingValuesIn = true;
									if (valuesEnabled != null) {
										try {
											valuesEnabled.run();
										} catch (final Exception e) {
											throw new MInternalError("Did not expect the 'valuesEnabled' runnable to fail with a exception", e);
										}
									}
								}
								if (fadingValuesIn) {
									fadingWaitingForValuesOut = false;
									fadingValuesIn = false;
									// enableValues cancels the fade timer and resets fadingPercent
									// to 0 before its assertions.
									enableValues();
									fireContentsChanged();
								}
							}
						});
					} else {
						fadingTimer.schedule(new TimerTask() {
							// A per-task clock; it restarts at 0 for the fade-in phase.
							private float fadingClock = startFadingClock;
							private final static float endFadingClock = 30f;
							// Each tick adds 2.5 (40*100/1600). With an end value of 30, the
							// fade-out runs ticks 1-12 (1-2.5/30≈0.917 down to 0). Tick 13
							// switches phase and paints 0. Ticks 14-25 fade in up to 1, and tick
							// 26 enables the values: about 130 ms at 5 ms a tick.
							private final static float fadingClockRate = 40f * 100f / 1600f;
							private final static float startFadingClock = 0f;

							@Override
							public void run() {
								try {
									SwingUtilities.invokeAndWait(new Runnable() {
										@Override
										public void run() {
											fadingClock += fadingClockRate;
											// Both phase checks run in the same tick, so the tick
											// that switches phase also paints the fade-in at 0.
											if (fadingWaitingForValuesOut) {
												if (fadingClock <= endFadingClock) {
													fadeValues(1f - fadingClock / endFadingClock);
												} else {
													fadingWaitingForValuesOut = false;
													valuesAvailable = true;
													fadingValuesIn = true;
													fadingClock = startFadingClock;
													if (valuesEnabled != null) {
														try {
															valuesEnabled.run();
														} catch (final Exception e) {
															throw new MInternalError("Did not expect the 'valuesEnabled' runnable to fail with a exception", e);
														}
													}
												}
											}
											if (fadingValuesIn) {
												if (fadingClock <= endFadingClock) {
													fadeValues(fadingClock / endFadingClock);
												} else {
													fadingWaitingForValuesOut = false;
													fadingValuesIn = false;
													// enableValues cancels this task's own timer, so no
													// further ticks follow.
													enableValues();
												}
											}
										}
									});
								} catch (final InterruptedException e) {
									throw new MInternalError(e);
								} catch (final InvocationTargetException e) {
									throw new MInternalError(e);
								}
							}
						}, 5, 5);
					}
				} else {
					// Synchronous answer: values are shown at once, and valuesEnabled runs after
					// enableValues.
					valuesAvailable = true;
					enableValues();
					if (valuesEnabled != null) {
						try {
							valuesEnabled.run();
						} catch (final Exception e) {
							throw new MInternalError("Did not expect the 'valuesEnabled' runnable to fail with a exception", e);
						}
					}
				}
			}
			// Fired on every path. On the async path, this is the first frame of the fade at 1.0.
			fireContentsChanged();
		} else {
			// Kill the timers that were started by the 'getOrUpdateValues()' call
			killAllTimers();
		}
	}

	// 'fadingPercent' is always transcribed from/to the same percentage of both waiting for data and actual data presentation
	private void fadeValues(final float fadingPercent) {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		assert fadingPercent <= 1.0f : "Parameter error, 'fadingPercent' must be <= 1.0f, 'fadingPercent' = " + fadingPercent;
		assert fadingPercent >= 0.0f : "Parameter error, 'fadingPercent' must be >= 0.0f, 'fadingPercent' = " + fadingPercent;
		// Stored for renderers, which read it through getFadingPercent, before the repaint event.
		this.fadingPercent = fadingPercent;
		fireContentsChanged();
	}

	/**
	 * Only clears the timers and asserts the final state, so callers must set valuesAvailable to
	 * true and clear the waiting flags first.
	 */
	private void enableValues() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		killAllTimers();
		assert valuesAvailable : "Internal consistency error, 'valuesAvailable' expected to be true";
		assert !waitingForValues : "Internal consistency error, 'waitingForValues' expected to be false";
		assert !waitingForValuesFailed : "Internal consistency error, 'waitingForValuesFailed' expected to be false";
		assert waitingTimer == null : "Internal consistency error, 'waitingTimer' expected to be null";
		assert !fadingWaitingForValuesOut : "Internal consistency error, 'fadingWaitingForValuesOut' expected to be false";
		assert !fadingValuesIn : "Internal consistency error, 'fadingValuesIn' expected to be false";
		assert fadingPercent == 0f : "Internal consistency error, 'fadingPercent' expected to be 0.0f";
		assert fadingTimer == null : "Internal consistency error, 'fadingTimer' expected to be null";
	}

	/**
	 * Counterpart of enableValues for failure; callers must leave valuesAvailable false and
	 * waitingForValuesFailed true.
	 */
	private void disableValues() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		killAllTimers();
		assert !valuesAvailable : "Internal consistency error, 'valuesAvailable' expected to be false";
		assert !waitingForValues : "Internal consistency error, 'waitingForValues' expected to be false";
		assert waitingForValuesFailed : "Internal consistency error, 'waitingForValuesFailed' expected to be true";
		assert waitingTimer == null : "Internal consistency error, 'waitingTimer' expected to be null";
		assert !fadingWaitingForValuesOut : "Internal consistency error, 'fadingWaitingForValuesOut' expected to be false";
		assert !fadingValuesIn : "Internal consistency error, 'fadingValuesIn' expected to be false";
		assert fadingPercent == 0f : "Internal consistency error, 'fadingPercent' expected to be 0.0f";
		assert fadingTimer == null : "Internal consistency error, 'fadingTimer' expected to be null";
	}

	/**
	 * Clears timers and fade state only; waitingForValues, waitingForValuesFailed and
	 * valuesAvailable are left unchanged.
	 */
	private void killAllTimers() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		if (waitingTimer != null) {
			waitingTimer.cancel();
			waitingTimer = null;
		}
		if (fadingTimer != null) {
			fadingTimer.cancel();
			fadingTimer = null;
		}
		fadingWaitingForValuesOut = false;
		fadingValuesIn = false;
		fadingPercent = 0f;
	}

	/**
	 * With zero rows, no event is fired. The saved flag is restored afterwards, so nested fires do
	 * not clear an outer one.
	 */
	private void fireContentsChanged() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		if (getSize() > 0) {
			final boolean oldIsInFireContentsChanged = isInFireContentsChanged;
			try {
				isInFireContentsChanged = true;
				fireContentsChanged(this, 0, getSize() - 1);
			} finally {
				isInFireContentsChanged = oldIsInFireContentsChanged;
			}
		}
	}

	/**
	 * Same save-and-restore guard as fireContentsChanged, for selection events.
	 */
	protected void fireSelectedItemChanged() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		final boolean oldIsInFireSelectedItemChanged = isInFireSelectedItemChanged;
		try {
			isInFireSelectedItemChanged = true;
			fireContentsChanged(this, -1, -1); // The '-1, -1' range signals that the selected item has changed.
		} finally {
			isInFireSelectedItemChanged = oldIsInFireSelectedItemChanged;
		}
	}

	@Override
	public final int getSize() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		// Real rows are used only when values are available and not out of date; otherwise the
		// placeholder count is used.
		return valuesAvailable && !isValuesOutOfDate() ? getSizeFromValuesAvailable() : getSizeFromNoValuesAvailable();
	}

	private int getSizeFromNoValuesAvailable() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		return MINIMUM_SIZE_FOR_POPUP_IN_ANIMATION_MODE;
	}

	public abstract int getSizeFromValuesAvailable();

	@Override
	public final Object getElementAt(final int index) {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";

		// There are three outcomes: a real element; null while firing, before the UI is available,
		// or during any wait, fade or failure; or null plus a fetch request.
		if (valuesAvailable && !isValuesOutOfDate()) {
			return getElementAtFromValuesAvailable(index);
		} else if (isInFire() || !uiAvailable || waitingForValues || fadingWaitingForValuesOut || fadingValuesIn || waitingForValuesFailed) {
			// Stop it from requesting the same data twice while executing the favorites method.
			return null; // Not able to answer the query, since no values are available so we dont know what 'getElementAtFromValuesAvailable' would return if it could execute.
		} else {
			// No values yet: this fetch may complete synchronously or later on the EDT.
			if (!valuesAvailable && !isValuesOutOfDate()) {
				// Values not yet fetched and not stale: fetch inline. A synchronous answer lets
				// the real element be returned at once.
				getOrUpdateValues();
				assert !isInFire() : "Internal consistency error, did not expect to be firing contents or selected item events";
				assert valuesAvailable && !isValuesOutOfDate() || waitingForValues || fadingWaitingForValuesOut || fadingValuesIn || waitingForValuesFailed : "Internal consistency error, expected that either the values were available or that we were waiting for values";
				return valuesAvailable && !isValuesOutOfDate() ? getElementAtFromValuesAvailable(index) : null;
			} else if (!requestForFavoritesOnEventQueue) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getOrUpdateValues();
						assert !isInFire() : "Internal consistency error, did not expect to be firing contents or selected item events";
						assert valuesAvailable && !isValuesOutOfDate() || waitingForValues || fadingWaitingForValuesOut || fadingValuesIn || waitingForValuesFailed : "Internal consistency error, expected that either the values were available or that we were waiting for values";
						// Cleared after the fetch so a later stale state can queue a new request.
						requestForFavoritesOnEventQueue = false;
					}
				});
				// Set right after queueing; because this runs on the EDT, the queued task cannot
				// run before the flag is set.
				requestForFavoritesOnEventQueue = true; // At this point we have already requested for favorites on the event queue, so we shouldn't do it again.
			}
			return null;
		}
	}

	protected abstract Object getElementAtFromValuesAvailable(final int index);

	@Override
	public final void setSelectedItem(final Object selectedItem) {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";

		final Object currentSelectedItem = getSelectedItem();
		// The selection changes if both items are non-null and unequal, or if exactly one is null.
		// For example, "a" to null fires, while null to null does nothing.
		if (currentSelectedItem != null && !currentSelectedItem.equals(selectedItem) || currentSelectedItem != null != (selectedItem != null)) {

			if (valuesAvailable && !isValuesOutOfDate()) {
				setSelectedItemFromValuesAvailable(selectedItem);
			} else {
				this.selectedItem = selectedItem;

				fireSelectedItemChanged();
			}
		}
	}

	protected abstract void setSelectedItemFromValuesAvailable(final Object selectedItem);

	@Override
	public final Object getSelectedItem() {
		assert MDebugUtils.isOnEDT() : "Internal consistency error, not on EDT";
		// Mirrors setSelectedItem: the subclass's selection is used only while values are live.
		return valuesAvailable && !isValuesOutOfDate() ? getSelectedItemFromValuesAvailable() : selectedItem;
	}

	protected abstract Object getSelectedItemFromValuesAvailable();

}
