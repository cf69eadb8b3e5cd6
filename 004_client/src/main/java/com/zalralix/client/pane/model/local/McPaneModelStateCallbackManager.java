/*
 * Forwards each pane-model state callback to a registered callback held by weak reference, and
 * falls back to a shared null callback when none is available. Two references are kept: the
 * adapted callback that all forwarding goes through, and the callback as first registered. The
 * registered one can be adapted lazily through the type-safe adapter lookup. runWhenReady runs
 * work at once, hands it to the registered callback, or queues it until registerUnAdaptedCallback
 * replays the queue. removeCallback clears both references, so later calls reach the null callback
 * again.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.client.common.requestrunner.McPreconditionDefault;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McBlockingSyncExec;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;

import org.eclipse.ui.PlatformUI;

/**
 * Delegates the pane model state callbacks to the registered state callback,
 * or to a null callback when none is registered.
 */
final class McPaneModelStateCallbackManager implements MiZalralixPaneModel4State.MiCallback {
	/**
	 * Shared by all managers because it holds no state; its queries return neutral values (false,
	 * empty sets, none, an empty record) and its GUI actions throw McError.
	 */
	private static final MiZalralixPaneModel4State.MiCallback nullStateCallback = new McNullStateCallback();

	/**
	 * A weak reference, so the manager does not keep the callback alive; once the referent is
	 * collected, get() yields none and getCallback falls back to the null callback.
	 */
	private MiWeakReference<MiZalralixPaneModel4State.MiCallback> stateCallbackRef = McWeakReference.NULL();
	/**
	 * The callback as registered, before adaptation; it runs queued runnables, answers
	 * getLoginRules and is the source for lazy adaptation.
	 */
	private MiWeakReference<MiPaneModel4State.MiCallback> unadaptedCallbackRef = McWeakReference.NULL();
	/**
	 * Runnables requested while neither reference was set; registerUnAdaptedCallback drains them
	 * in insertion order.
	 */
	final private MiList<McPostponedRunnable> postponedRunnables = McTypeSafe.createArrayList();

	/**
	 * Like the other plain forwards here, the target is looked up at call time, so a call made
	 * before registration or after removeCallback reaches the null callback.
	 */
	@Override
	public void dataReceived(final MiPaneModel4State.MiResponse response) {
		getCallback().dataReceived(response);
	}

	@Override
	public void currentRowChanged(final boolean clearUndoHistory) {
		getCallback().currentRowChanged(clearUndoHistory);
	}

	@Override
	public void startCellEditor() {
		getCallback().startCellEditor();
	}

	@Override
	public MiRequestRunner.MiPrecondition getPreconditionForUnclutter(final MiOpt<MiModelIndex> row) {
		return getCallback().getPreconditionForUnclutter(row);
	}

	@Override
	public void setPageOffsetValue(final int offset) {
		getCallback().setPageOffsetValue(offset);
	}

	@Override
	public boolean canHandleServerCallback() {
		return getCallback().canHandleServerCallback();
	}

	@Override
	public boolean isFieldSealed(final MiKey fieldName) {
		return getCallback().isFieldSealed(fieldName);
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
		getCallback().applyLink(paneLink);
	}

	@Override
	public void showNotificationDialog(final MiText message) {
		getCallback().showNotificationDialog(message);
	}

	@Override
	public boolean showQuestionDialog(final MiText question) {
		return getCallback().showQuestionDialog(question);
	}

	@Override
	public void showErrorDialog(final MiText message) {
		getCallback().showErrorDialog(message);
	}

	@Override
	public boolean hasBeenEdited() {
		return getCallback().hasBeenEdited();
	}

	@Override
	public MiSet<MiKey> getFieldsInUse() {
		// This is the only getter that triggers adaptation, so the fields come from the real
		// callback rather than from the null callback's empty set once an unadapted callback
		// exists.
		ensureCallbackInitialized();
		return getCallback().getFieldsInUse();
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		// The unadapted callback takes priority even when an adapted one is also registered.
		final MiOpt<MiPaneModel4State.MiCallback> unadaptedCallback = unadaptedCallbackRef.get();
		if (unadaptedCallback.isDefined()) {
			// Ask the unadapted callback directly; it does not need to be adapted for this.
			return unadaptedCallback.get().getLoginRules();
		}
		return getCallback().getLoginRules();
	}

	@Override
	public boolean isDirty() {
		return getCallback().isDirty();
	}

	@Override
	public boolean isOtherPaneDirty() {
		return getCallback().isOtherPaneDirty();
	}

	@Override
	public boolean navigateHasSideEffects() {
		return getCallback().navigateHasSideEffects();
	}

	@Override
	public MiOpt<MiModelIndex> getCurrentRowInStateTranslatedToModel() {
		return getCallback().getCurrentRowInStateTranslatedToModel();
	}

	@Override
	public void setInitRow(final boolean doAddLine) {
		getCallback().setInitRow(doAddLine);
	}

	@Override
	public void addDeferredTrigger(final MiKey triggerName) {
		getCallback().addDeferredTrigger(triggerName);
	}

	@Override
	public boolean performPreTrigger(final MeStandardPaneAction type) {

		// force synchronous execution on the display thread

		final McBlockingSyncExec<Boolean> synchronizer = new McBlockingSyncExec<Boolean>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				synchronizer.setResult(getCallback().performPreTrigger(type));
			}
		});

		// Collects the value that the display-thread call stored before returning it.
		synchronizer.waitForResult();
		return synchronizer.getResult();

	}

	@Override
	public void makeClean() {
		getCallback().makeClean();
	}

	@Override
	public MiRecordValue getSearchRowRecordValue() {
		return getCallback().getSearchRowRecordValue();
	}

	/**
	 * The order of checks decides the path: an adapted callback runs r at once on the calling
	 * thread; otherwise an unadapted callback receives r through executeCallback; otherwise r and
	 * its flag are queued until an unadapted callback is registered.
	 */
	private void runWhenReady(final Runnable r, final boolean forceInitialization) {
		final MiOpt<MiZalralixPaneModel4State.MiCallback> stateCallbackPtr = stateCallbackRef.get();
		if (stateCallbackPtr.isDefined()) {
			r.run();
		}
		else {
			final MiOpt<MiPaneModel4State.MiCallback> unadaptedCallbackPtr = unadaptedCallbackRef.get();
			if (unadaptedCallbackPtr.isDefined()) {
				final MiPaneModel4State.MiCallback callback = unadaptedCallbackPtr.get();
				callback.executeCallback(r, forceInitialization);
			}
			else {
				final McPostponedRunnable postponedRunnable = new McPostponedRunnable(r, forceInitialization);
				postponedRunnables.add(postponedRunnable);
			}
		}
	}

	/**
	 * The package entry point; it never forces initialization.
	 */
	void runWhenReady(final Runnable r) {
		runWhenReady(r, false);
	}

	@Override
	public void revert(final boolean unedit, final boolean forceClean) {
		getCallback().revert(unedit, forceClean);
	}

	@Override
	public Object getAdapter(final Class adapter) {
		return getCallback().getAdapter(adapter);
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return getCallback().handleCallback(callback);
	}

	/**
	 * Unlike runWhenReady, this does not queue; with no adapted callback the call reaches the null
	 * callback, which throws.
	 */
	@Override
	public void executeCallback(final Runnable r, final boolean forceInitialization) {
		getCallback().executeCallback(r, forceInitialization);
	}

	/**
	 * Replays each queued runnable with its stored flag in queue order, then clears the queue so a
	 * later registration does not run them twice; stateCallbackRef is left unset until adaptation.
	 */
	void registerUnAdaptedCallback(final MiPaneModel4State.MiCallback callback) {
		unadaptedCallbackRef = McWeakReference.create(callback);

		for (final McPostponedRunnable postponedRunnable : postponedRunnables) {
			callback.executeCallback(postponedRunnable.getRunnable(), postponedRunnable.isEagerInitialization());
		}
		postponedRunnables.clear();
	}

	/**
	 * Once set, getCallback and runWhenReady use this callback directly; queued runnables are not
	 * flushed here.
	 */
	void registerZalralixCallback(final MiZalralixPaneModel4State.MiCallback callback) {
		stateCallbackRef = McWeakReference.create(callback);
	}

	/**
	 * The postponed queue is not cleared, so runnables queued before removal stay pending for the
	 * next unadapted registration.
	 */
	void removeCallback() {
		stateCallbackRef = McWeakReference.NULL();
		unadaptedCallbackRef = McWeakReference.NULL();
	}

	/**
	 * For example, with nothing registered or the referent collected, isDirty returns false and
	 * showErrorDialog throws.
	 */
	private MiZalralixPaneModel4State.MiCallback getCallback() {
		final MiOpt<MiZalralixPaneModel4State.MiCallback> stateCallbackPtr = stateCallbackRef.get();
		return stateCallbackPtr.getElse(nullStateCallback);
	}

	private void ensureCallbackInitialized() {
		if (hasUnadaptedCallback()) {
			attemptAdaptRegisteredCallback();
		}
	}

	/**
	 * True only when the unadapted reference is present and the adapted one is absent.
	 */
	boolean hasUnadaptedCallback() {
		final MiOpt<MiPaneModel4State.MiCallback> unadaptedCallbackPtr = unadaptedCallbackRef.get();
		final MiOpt<MiZalralixPaneModel4State.MiCallback> stateCallbackPtr = stateCallbackRef.get();
		if (unadaptedCallbackPtr.isDefined() && !stateCallbackPtr.isDefined()) {
			return true;
		}
		return false;
	}

	/**
	 * If the lookup finds no adapter, stateCallbackRef stays as it was and calls keep going to the
	 * null callback.
	 */
	private void attemptAdaptRegisteredCallback() {
		final MiOpt<MiZalralixPaneModel4State.MiCallback> adaptorPtr = McTypeSafeAdapter.getAdapter(MiZalralixPaneModel4State.MiCallback.class,
				unadaptedCallbackRef.get());
		if (adaptorPtr.isDefined()) {
			stateCallbackRef = McWeakReference.create(adaptorPtr.get());
		}
	}

	/**
	 * Queries answer as if there were no GUI or workspace; actions that need a GUI throw McError
	 * instead of silently doing nothing.
	 */
	private static class McNullStateCallback implements MiZalralixPaneModel4State.MiCallback {

		@Override
		public void dataReceived(final MiPaneModel4State.MiResponse response) {
			// do nothing
		}

		@Override
		public void currentRowChanged(final boolean clearUndoHistory) {
			// do nothing
		}

		@Override
		public void startCellEditor() {
			// do nothing
		}

		@Override
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
			throw McError.create("This class doesn't have a GUI so it cannot handle a callback. It should be handled by the workspace.");
		}

		@Override
		public boolean canHandleServerCallback() {
			return false;
		}

		@Override
		public boolean isFieldSealed(final MiKey fieldName) {
			// This class has no workspace so it cannot have sealed fields.
			return false;
		}

		@Override
		public Object getAdapter(final Class adapter) {
			// This class doesn't have an adapter.
			return null;
		}

		@Override
		public void applyLink(final MiPaneLink paneLink) {
			// This class doesn't have a workspace so it doesn't have any link to apply.
		}

		@Override
		public void revert(final boolean unlock, final boolean forceClean) {
			// This class doesn't have a workspace so it doesn't have anything to revert.
		}

		@Override
		public MiSet<MiKey> getFieldsInUse() {
			// This class doesn't have a workspace so it doesn't have any fields in use.
			return McTypeSafe.createHashSet();
		}

		@Override
		public boolean navigateHasSideEffects() {
			// this class doesn't have a gui so it cannot have any sideeffects at all
			return false;
		}

		@Override
		public void executeCallback(final Runnable r, final boolean forceInitialization) {
			// Throws because this object cannot run work for a pane.
			throw McError.create("executeCallback must not be called on a null state callback");
		}

		@Override
		public void showNotificationDialog(final MiText message) {
			throw McError.create("This class doesn't have a GUI so it cannot show a notification dialog.");
		}

		@Override
		public boolean showQuestionDialog(final MiText question) {
			throw McError.create("This class doesn't have a GUI so it cannot show a question dialog.");
		}

		@Override
		public void showErrorDialog(final MiText message) {
			throw McError.create("This class doesn't have a GUI so it cannot show an error dialog.");
		}

		@Override
		public MiRequestRunner.MiPrecondition getPreconditionForUnclutter(final MiOpt<MiModelIndex> row) {
			return new McPreconditionDefault();
		}

		@Override
		public boolean hasBeenEdited() {
			return false;
		}

		@Override
		public void setPageOffsetValue(final int offset) {
			throw McError.create("This class doesn't have a GUI so it cannot change the page offset.");
		}

		@Override
		public MiSet<MiKey> getLoginRules() {
			// This class doesn't have a workspace so it cannot require any login rules.
			return McTypeSafe.createHashSet();
		}

		@Override
		public boolean isDirty() {
			return false;
		}

		@Override
		public boolean isOtherPaneDirty() {
			return false;
		}

		@Override
		public MiOpt<MiModelIndex> getCurrentRowInStateTranslatedToModel() {
			return McOpt.none();
		}

		@Override
		public void setInitRow(final boolean doAddLine) {
			throw McError.create("This class doesn't have a GUI so it cannot go into init mode.");
		}

		@Override
		public void addDeferredTrigger(final MiKey triggerName) {
			throw McError.create("This class doesn't have a GUI so it add tiggers.");
		}

		@Override
		public boolean performPreTrigger(final MeStandardPaneAction type) {
			throw McError.create("This class doesn't have a GUI so it cannot perform pre triggers.");
		}

		@Override
		public void makeClean() {
			throw McError.create("This class doesn't have a GUI so it cannot make it clean.");
		}

		@Override
		public MiRecordValue getSearchRowRecordValue() {
			// This class doesn't have a GUI so it cannot have a search row
			return McRecordValue.create();
		}
	}

	/**
	 * Pairs a runnable with its force-initialization flag so that the replay in
	 * registerUnAdaptedCallback passes the same flag to executeCallback.
	 */
	private static final class McPostponedRunnable {

		final Runnable r;
		final boolean eagerInitialization;

		private McPostponedRunnable(final Runnable r, final boolean eagerInitialization) {
			this.r = r;
			this.eagerInitialization = eagerInitialization;
		}

		private boolean isEagerInitialization() {
			return eagerInitialization;
		}

		private Runnable getRunnable() {
			return r;
		}

	}
}
