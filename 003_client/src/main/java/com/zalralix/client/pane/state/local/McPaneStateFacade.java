/*
 * Stands in for a plugin-built pane state and builds that state only when it is first needed.
 * McPaneStateFactory creates the facade with the plugin factory and the construction inputs.
 * initialize builds the real MiPaneStateCell on the SWT display thread, keeps it in paneStateCell
 * and then drops the inputs. Most methods forward through getWorkspaceFacade or
 * getStateCallbackFacade, which build the state first. A few queries answer defaults while nothing
 * is built, so asking them does not force construction. Runnables given to executeCallback are
 * queued until the first initialize completes, and are run directly after that.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.McLayoutActionsFactory;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateCell;
import com.zalralix.client.pane.state.MiPaneStatePluginFactory;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McPaneStateFacade implements MiPaneState4Workspace, MiPaneState4Gui, MiPaneModel4State.MiCallback, MiPane4Workspace.MiPaneInitializer {

	private final MiPaneModel4State paneModel;
	private MiLayoutView layoutView;
	private MiCallBack callBack;
	private MiPaneStatePluginFactory paneStateFactory;
	private final MiKey paneName;

	private final Logger logger = LoggerFactory.getLogger(getClass().getName());

	/**
	 * Registers the facade, not the later state, as the model's callback. Model calls such as
	 * showErrorDialog therefore reach the facade first, which builds the state through
	 * getStateCallbackFacade.
	 */
	McPaneStateFacade(MiKey paneName, MiPaneStatePluginFactory paneStateFactory, MiPaneModel4State paneModel, MiLayoutView layoutView, MiCallBack callBack) {
		super();
		this.paneName = paneName;
		this.paneStateFactory = paneStateFactory;
		this.paneModel = paneModel;
		this.layoutView = layoutView;
		this.callBack = callBack;
		paneModel.registerCallback(this);
	}

	/**
	 * Creates a Throwable to capture the stack only at trace level, so the cost is paid only while
	 * tracing.
	 */
	private void logPre() {
		if(logger.isTraceEnabled()) {
			final Throwable stackTraceHolder = new Throwable();
			logger.trace("State for pane: '{}' is beeing constructed. Called from '{}'", paneName.asString(), stackTraceHolder.getStackTrace()[3]);
		}
	}

	private void logPost() {
		if(logger.isDebugEnabled()) {
			logger.debug("State for pane: '{}' is now constructed", paneName.asString());
		}
	}


	/**
	 * Builds the state if needed before handing it out. Every method that must reach the real
	 * workspace state goes through here.
	 */
	private MiPaneState4Workspace getWorkspaceFacade() {
		initialize();
		return paneStateCell.get();
	}

	/**
	 * Same as getWorkspaceFacade, but typed as the model callback that the cell also implements.
	 */
	private MiPaneModel4State.MiCallback getStateCallbackFacade() {
		initialize();
		return paneStateCell.get();
	}

	/**
	 * Volatile because it is read on any thread but written only inside the display-thread
	 * runnable of initialize. A value of none means the state is not built yet.
	 */
	private volatile MiOpt<MiPaneStateCell> paneStateCell = McOpt.none();

	/**
	 * Guarded by the postponedRunnables monitor. It becomes true once runPostponedRunnables has
	 * run and is never set back to false.
	 */
	private boolean postponedRunnablesExecuted = false;
	private final MiList<Runnable> postponedRunnables = McTypeSafe.createArrayList();

	/**
	 * Double check: the unsynchronized outer test skips syncExec once the state is built. The
	 * inner test on the display thread stops a second build when two threads both saw none,
	 * because syncExec runs their runnables on that thread one after another.
	 */
	@Override
	public void initialize() {
		final MiOpt<MiPaneStateCell> initializedPane = paneStateCell;
		if(initializedPane.isNone()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					final MiOpt<MiPaneStateCell> paneStateUnderConstruction = paneStateCell;
					if(paneStateUnderConstruction.isNone()) {
						logPre();
						try {
							paneStateCell = McOpt.opt(paneStateFactory.createPaneState(paneName, paneModel, layoutView, callBack));
						} catch(RuntimeException e) {
							paneStateCell = McOpt.none(); // ensure that subsequent initialize calls are possible and throw again
							throw e;
						} catch(Error e) {
							paneStateCell = McOpt.none(); // ensure that subsequent initialize calls are possible and throw again
							throw e;
						}
						logPost();
						// The construction inputs are dropped here. getTitle and getLoginRules
						// read them into locals first and use the built state once they are null.
						paneStateFactory = null;
						layoutView = null;
						callBack = null;
					}
				}
			});
			// If construction throws, the exception leaves initialize before this call, so queued
			// runnables wait for a later successful call. When two threads both reach this line,
			// the second pass finds the list already empty.
			runPostponedRunnables();
		}
	}

	@Override
	public boolean isInitialized() {
		return paneStateCell.isDefined();
	}

	@Override
	public MiWrap<MiPaneState4Gui> getPaneState4Gui() {
		return McWrap.wrap(this);
	}

	/**
	 * These two adapter types are answered by the facade itself and need no built state. Any other
	 * class builds the state and asks it.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if(adapter == MiPane4Workspace.MiPaneInitializer.class) {
			return this;
		} else if(adapter == MiPaneModel4State.MiCallback.class) {
			return this;
		}
		return getWorkspaceFacade().getAdapter(adapter);
	}

	/**
	 * Returns empty actions while the state is unbuilt, so listing actions does not force
	 * construction.
	 */
	@Override
	public MiLayoutActions getLayoutActions() {
		if(!isInitialized()) {
			return McLayoutActionsFactory.createEmptyLayoutActions();
		}
		return getWorkspaceFacade().getLayoutActions();
	}

	/**
	 * Plain forwarding: this method and the others that call getWorkspaceFacade unconditionally
	 * build the state on first use.
	 */
	@Override
	public MiOpt<MiPresentableAction> getNonStandardAction(MiKey actionName) {
		return getWorkspaceFacade().getNonStandardAction(actionName);
	}

	@Override
	public MePaneState getPaneMode() {
		return getWorkspaceFacade().getPaneMode();
	}

	@Override
	public MiOpt<MiPresentableAction> getRuntimeAction(MiKey actionName) {
		return getWorkspaceFacade().getRuntimeAction(actionName);
	}

	@Override
	public MiText getSaveDataQuestion(MiText paneTitle) {
		return getWorkspaceFacade().getSaveDataQuestion(paneTitle);
	}

	/**
	 * The fields are read once into locals because initialize may null them from the display
	 * thread. While the state is unbuilt and the factory is still held, the factory supplies the
	 * title from the model and view. Otherwise the built state answers.
	 */
	@Override
	public MiText getTitle() {
		final MiText title;
		final MiLayoutView view = layoutView;
		final MiPaneStatePluginFactory factory = paneStateFactory;
		if(!isInitialized() && factory != null) {
			title = factory.getTitle(paneModel, view);
		} else {
			title = getWorkspaceFacade().getTitle();
		}
		return title;
	}

	/**
	 * While the state is unbuilt, it is built only if the factory says the model has a login rule;
	 * otherwise an empty set is returned without building. Once the factory reference has been
	 * dropped, the built state answers.
	 */
	@Override
	public MiSet<MiKey> getLoginRules() {
		final MiLayoutView view = layoutView;
		final MiPaneStatePluginFactory factory = paneStateFactory;
		if(!isInitialized() && factory != null) {
			if(factory.hasLoginRule(paneModel, view)) {
				return getStateCallbackFacade().getLoginRules();
			}
			return McTypeSafe.emptySet();
		}
		return getStateCallbackFacade().getLoginRules();
	}

	@Override
	public boolean hasFocus() {
		return getWorkspaceFacade().hasFocus();
	}

	/**
	 * Returns false while the state is unbuilt, so a dirty check does not build the pane.
	 */
	@Override
	public boolean isDirty() {
		if(isInitialized()) {
			return getWorkspaceFacade().isDirty();
		}
		return false;
	}

	@Override
	public void submit() {
		getWorkspaceFacade().submit();
	}

	@Override
	public void insertProperties(MiPropertyTreeNode rootNode) {
		getWorkspaceFacade().insertProperties(rootNode);
	}

	@Override
	public void release() {
		getWorkspaceFacade().release();
	}

	@Override
	public MiWizard asWizard(MiLayoutView wizardName, MiOpt<MiAction> finishAction, MiOpt<MiAction> cancelAction) {
		return getWorkspaceFacade().asWizard(wizardName, finishAction, cancelAction);
	}

	@Override
	public void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> operation) {
		getWorkspaceFacade().setModalActionOperation(operation);
	}

	@Override
	public void applyInitialRestriction(boolean createInitData) {
		getWorkspaceFacade().applyInitialRestriction(createInitData);
	}


	/**
	 * With forceInitialization false, the runnable may wait in the queue until some other call
	 * builds the state. With true, the state is built first, so the runnable runs at once, or as
	 * soon as the thread that built the state drains the queue.
	 */
	@Override
	public void executeCallback(Runnable r, boolean forceInitialization) {
		if(forceInitialization) {
			initialize();
		}
		enqueuePostponedRunnable(r);
	}

	/**
	 * Checking the flag and adding under one lock means a runnable is never added after the queue
	 * has been drained. From then on, runnables run at once on the caller's thread.
	 */
	private void enqueuePostponedRunnable(Runnable r) {
		synchronized(postponedRunnables) {
			if(postponedRunnablesExecuted) {
				r.run();
			} else {
				postponedRunnables.add(r);
			}
		}
	}

	/**
	 * Runs the queued runnables in the order they were added, on the thread that called initialize
	 * and while holding the lock. Concurrent enqueues wait until draining finishes.
	 */
	private void runPostponedRunnables() {
		synchronized(postponedRunnables) {
			postponedRunnablesExecuted = true;
			for(Runnable runnable: postponedRunnables) {
				runnable.run();
			}
			postponedRunnables.clear();
		}
	}

	@Override
	public boolean isCompactable() {
		return getWorkspaceFacade().isCompactable();
	}

	/**
	 * Checks isInitialized first, because isCompactable would build the state.
	 */
	@Override
	public boolean isInitializedAndCompactable() {
		if(isInitialized() && isCompactable()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns NORMAL while the state is unbuilt. Otherwise it reads paneStateCell directly,
	 * because the cell is known to be defined.
	 */
	@Override
	public MiWorkspace.MeLayoutType getLayoutType() {
		if(!isInitialized()) {
			return MiWorkspace.MeLayoutType.NORMAL;
		}
		return paneStateCell.get().getLayoutType();
	}

	@Override
	public MiText getCompactButtonTitle() {
		return getWorkspaceFacade().getCompactButtonTitle();
	}

	@Override
	public void requestLayoutType(MiWorkspace.MeLayoutType compactMode, boolean recomposite) {
		getWorkspaceFacade().requestLayoutType(compactMode, recomposite);
	}

	@Override
	public void togglePaneControlNavigation() {
		getWorkspaceFacade().togglePaneControlNavigation();
	}

	@Override
	public void requestFocusToNextPaneControl() {
		getWorkspaceFacade().requestFocusToNextPaneControl();
	}

	@Override
	public void requestFocusToPreviousPaneControl() {
		getWorkspaceFacade().requestFocusToPreviousPaneControl();
	}

	@Override
	public void finishPaneControlNavigation(boolean isCancel) {
		getWorkspaceFacade().finishPaneControlNavigation(isCancel);
	}

	@Override
	public void toggleFilterSearchRowFocus() {
		getWorkspaceFacade().toggleFilterSearchRowFocus();
	}

	@Override
	public void nextFilterPage() {
		getWorkspaceFacade().nextFilterPage();
	}

	@Override
	public void previousFilterPage() {
		getWorkspaceFacade().previousFilterPage();
	}

	@Override
	public void selectRecordAndCompactFilter() {
		getWorkspaceFacade().selectRecordAndCompactFilter();
	}

	/**
	 * Returns false while the state is unbuilt. This method and applyUserDefinedRestriction read
	 * paneStateCell directly and never build the state.
	 */
	@Override
	public boolean isRestrictionUpdated() {
		if(isInitialized() && paneStateCell.get().isRestrictionUpdated()) {
			return true;
		}
		return false;
	}

	@Override
	public void applyUserDefinedRestriction() {
		if(isInitialized()) {
			paneStateCell.get().applyUserDefinedRestriction();
		}
	}

	/**
	 * Returns false while the state is unbuilt; the isInitialized check short-circuits before
	 * getWorkspaceFacade could build it.
	 */
	@Override
	public boolean isGuiBuilt() {
		if(isInitialized() && getWorkspaceFacade().isGuiBuilt()) {
			return true;
		}
		return false;
	}

	/**
	 * Waiting-state changes that arrive while the state is unbuilt are dropped, not queued.
	 */
	@Override
	public void waitingStateChanged(boolean isWaiting) {
		if(isInitialized()) {
			getWorkspaceFacade().waitingStateChanged(isWaiting);
		}
	}

	@Override
	public int getCompactHeight() {
		return getWorkspaceFacade().getCompactHeight();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return getWorkspaceFacade().getCurrentRow();
	}

	@Override
	public MiFocusReconciler getFocusReconciler() {
		return getWorkspaceFacade().getFocusReconciler();
	}

	@Override
	public boolean isFocusChangeAllowed() {
		return getWorkspaceFacade().isFocusChangeAllowed();
	}

	@Override
	public void revert() {
		getWorkspaceFacade().revert();
	}

	@Override
	public void notifyDirtyStateListeners() {
		getWorkspaceFacade().notifyDirtyStateListeners();
	}

	/**
	 * Model callback: forwarded to the built cell, which is built first if needed.
	 */
	@Override
	public void showErrorDialog(MiText message) {
		getStateCallbackFacade().showErrorDialog(message);
	}

	@Override
	public boolean hasBeenEdited() {
		return getWorkspaceFacade().hasBeenEdited();
	}

	@Override
	public boolean isFilter() {
		return getWorkspaceFacade().isFilter();
	}

	@Override
	public void copyZalralixLink() {
		getWorkspaceFacade().copyZalralixLink();
	}

	@Override
	public MiPaneLink getLink() {
		return getWorkspaceFacade().getLink();
	}

}
