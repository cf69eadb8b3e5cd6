/*
 * Drives a wizard for a pane state. It builds the start page during construction, keeps a history
 * stack whose top is the current page, and moves forward, back, or to the page holding a given
 * field. Next and Finish both check the current row and run the current page's post triggers. Next
 * then runs the next page's pre triggers before pushing that page, while Finish runs the
 * wizard-level post triggers and hands off to the strategy. Every page change lays the page out,
 * clears the pane's undo history, notifies the registered GUI callback and records the page name
 * as visited, and canFinish uses those names together with the per-page mandatory fields.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.messages.MiMsg;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

final class McPaneStateWizard implements MiPaneState4Workspace.MiWizard {

	private final McPaneStateZalralix paneState;

	private final MiText windowTitle;

	private final MiKey wizardName;
	private final MiWizardStrategy wizardStrategy;

	/**
	 * The last element is the current page. The start page stays at index 0, because Back asserts
	 * that more than one entry exists.
	 */
	private final MiList<McPaneStateWizardPage> pageHistory;
	/**
	 * Fixed at construction by whether the layout has more than one syntax child.
	 */
	private final boolean hasPreviousAndNextButtons;
	private MiOpt<MiPaneState4Workspace.MiWizard.MiCallback> callback = McOpt.none();
	/**
	 * Set by closeWizardDialog; while it is true, requestCancel skips the strategy's cancel.
	 */
	private boolean closeWithoutCancel = false;
	/**
	 * Page names shown since the start page. canFinish treats later pages missing from this set as
	 * unvisited.
	 */
	private final MiSet<MiKey> visitedPageNames = McTypeSafe.hashSet();
	private final MiWizardLayout wizardLayout;

	private final MiList<MiKey> wizardTriggers;

	/**
	 * Mandatory model field names keyed by page layout name and filled by addMandatoryFields. A
	 * page with no entry is checked against an empty set.
	 */
	private final MiMap<MiKey, MiSet<MiKey>> pageToMandatoryFields = McTypeSafe.hashMap();

	McPaneStateWizard(final McPaneStateZalralix paneState, final MiWizardLayout wizardLayout, final MiWizardStrategy wizardStrategy) {
		this.paneState = paneState;
		// The title is evaluated once here, so later changes in the context do not update it.
		this.windowTitle = wizardLayout.getWindowTitleExpression().evaluate(paneState.getDynamicEvaluationContext());
		this.wizardName = wizardLayout.getName();
		this.wizardTriggers = wizardLayout.getPostTriggers();
		this.wizardStrategy = wizardStrategy;
		this.pageHistory = McTypeSafe.createArrayList();
		this.hasPreviousAndNextButtons = wizardLayout.getSyntaxChildren().size() > 1;
		this.wizardLayout = wizardLayout;
		// Runs last because building the start page passes this wizard to the page, so all fields
		// above must already be set.
		resolveAndShowStartPage();
	}

	private void resolveAndShowStartPage() {
		// Asking for the page after none yields the start page; an undefined result fails the
		// assertion.
		final MiOpt<MiWizardLayout.MiWizardPageLayout> startPageLayout = paneState.getNextWizardPage(McOpt.<MiWizardLayout.MiWizardPageLayout> none(), wizardName);
		McAssert.assertDefined(startPageLayout, "The wizard should at least have one page.");
		visitedPageNames.clear();
		visitedPageNames.add(startPageLayout.get().getName());
		final McPaneStateWizardPage startPage = new McPaneStateWizardPage(this, paneState, startPageLayout.get());
		pageHistory.add(startPage);
		// Unlike pages reached through requestNext, the start page has its init triggers loaded,
		// not pre triggers executed, before its first layout.
		startPage.loadInitTriggers();
		startPage.performLayout();
	}

	public MiText getWindowTitle() {
		return windowTitle;
	}

	public boolean requestFinish() {
		// The order is row validity, page post triggers, wizard triggers, then the strategy. The
		// first failure returns false and the later steps do not run.
		if(!paneState.checkValidityOfCurrentRow()) {
			return false;
		}

		final McPaneStateWizardPage currentPage = getCurrentPage();
		final MiList<MiKey> triggerNames = currentPage.getPostTriggerNames();
		if(!currentPage.executePageTriggers(triggerNames)) {
			return false;
		}

		if(!executeTriggers(wizardTriggers)) {
			return false;
		}
		return wizardStrategy.performFinish();
	}

	private boolean executeTriggers(final MiList<MiKey> triggers) {
		// Triggers run in list order and stop at the first failure, moving focus to its error
		// field when one is named. Refresh flags added by earlier successful triggers stay on the
		// pane model.
		for(final MiKey trigger : triggers) {
			final MiTriggerResult result = paneState.executeTrigger(trigger);
			if(!result.isSuccessful()) {
				if(result.getErrorField().isDefined()) {
					paneState.requestFocusToField(result.getErrorField().get());
				}
				return false;
			} else if(result.isSuccessful()) {
				paneState.getPaneModel().addRefreshFlags(result.getRefreshFlags());
			}
		}
		return true;
	}

	public boolean requestCancel() {
		if(!closeWithoutCancel) {
			wizardStrategy.performCancel();
		}
		return true; // The wizard panel will always be closed, if there is no errors - doesn't matter if it is a cancel-close or a finish-close.
	}

	public MiText finishButtonTitle() {
		final McPaneStateWizardPage currentPage = getCurrentPage();
		final MiText finishTitle = currentPage.getFinishTitle();
		// The page's finish title is used only when it is defined and non-empty; otherwise the
		// strategy's title is shown.
		return finishTitle.isDefined() && !finishTitle.isEmpty() ? finishTitle : wizardStrategy.finishButtonTitle();
	}

	public MiText cancelButtonTitle() {
		return wizardStrategy.cancelButtonTitle();
	}

	public void requestNext() {
		if(!paneState.checkValidityOfCurrentRow()) {
			return;
		}
		final McPaneStateWizardPage currentPage = getCurrentPage();
		final MiOpt<McPaneStateWizardPage> nextPagePtr = getSuccessorPage(currentPage);
		// With no next layout, Next does nothing, not even running the current page's post
		// triggers.
		if(nextPagePtr.isDefined()) {
			final McPaneStateWizardPage nextPage = nextPagePtr.get();
			if(!currentPage.executePageTriggers(currentPage.getPostTriggerNames())) {
				return;
			}
			if(!nextPage.executePageTriggers(nextPage.getPreTriggerNames())) {
				return;
			}
			// The page is pushed only after both trigger sets succeed. A failure leaves the
			// history and the shown page unchanged.
			pageHistory.add(nextPage);
			changeWizardPage(nextPage);
		}
	}

	private MiOpt<McPaneStateWizardPage> getSuccessorPage(final McPaneStateWizardPage page) {
		final MiOpt<MiWizardLayout.MiWizardPageLayout> nextPageLayoutPtr = page.getNextPageLayout();
		if(nextPageLayoutPtr.isDefined()) {
			// A new page object is built on every call, so pages found through this method are
			// never the instances already in history.
			final McPaneStateWizardPage wizardPage = new McPaneStateWizardPage(this, paneState, nextPageLayoutPtr.get());
			return McOpt.opt(wizardPage);
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Follows the successor chain until a page has no next layout, excluding the starting page.
	 * For example, current A with chain B, C returns [B, C].
	 */
	private MiList<McPaneStateWizardPage> getPagesAfter(final McPaneStateWizardPage page) {
		final MiList<McPaneStateWizardPage> pages = McTypeSafe.<McPaneStateWizardPage> createArrayList();
		McPaneStateWizardPage p = page;
		MiOpt<McPaneStateWizardPage> nextPage = getSuccessorPage(p);
		while(nextPage.isDefined()) {
			p = nextPage.get();
			pages.add(p);
			nextPage = getSuccessorPage(p);
		}
		return pages;
	}

	@Override
	public McPaneStateWizardPage getCurrentPage() {
		McAssert.assertFalse(pageHistory.isEmpty(), "The page history should never be empty.");
		final int indexOfLastPage = pageHistory.size() - 1;
		return pageHistory.get(indexOfLastPage);
	}

	public void requestBack() {
		McAssert.assertTrue(pageHistory.size() > 1, "It is not possible to invoke Back from the start page.");
		final int indexOfLastPage = pageHistory.size() - 1;
		// Only the top entry is popped. Going Next again builds a new page object rather than
		// reusing the popped one.
		pageHistory.remove(indexOfLastPage);
		changeWizardPage(getCurrentPage());
	}

	private void changeWizardPage(final McPaneStateWizardPage page) {
		page.performLayout();
		// Undo history is cleared on every page change, so undo cannot reach edits made while
		// another page was shown.
		clearUndoStack();
		if(callback.isDefined()) {
			callback.get().changePage();
		}
		visitedPageNames.add(page.getLayoutName());
	}

	private void clearUndoStack() {
		paneState.getUndoManager().clearHistory();
	}

	public boolean needsPreviousAndNextButtons() {
		return hasPreviousAndNextButtons;
	}

	public boolean canFinish() {
		final MiList<McPaneStateWizardPage> pagesAfter = getPagesAfter(getCurrentPage());
		final MiList<McPaneStateWizardPage> nonVisitedPages = McTypeSafe.createArrayList();

		// Pages not yet visited are collected for the mandatory-page check below. Mandatory
		// fields, though, are checked on every later page, visited or not, and any empty one
		// returns false at once.
		for(final McPaneStateWizardPage page : pagesAfter) {
			if(!visitedPageNames.containsTS(page.getLayoutName())) {
				nonVisitedPages.add(page);
			}

			final MiSet<MiKey> fieldnames = pageToMandatoryFields.getElseTS(page.getLayoutName(), McTypeSafe.<MiKey> emptySet());

			for(final MiKey fieldname : fieldnames) {
				// One model field name can map to several pane fields, and each is tested against
				// the current row.
				for(final MiPaneFieldState field : paneState.getPaneFields().getFieldByModelName(fieldname)) {
					if(field.isEmpty(paneState.getCurrentRow())) {
						return false;
					}
				}
			}
		}

		// Finishing also needs no unvisited mandatory page, a pane that is not waiting, and the
		// strategy's consent.
		final boolean hasNonvisitedMandatoryPages = paneState.containsMandatoryWizardPage(wizardLayout, nonVisitedPages);
		if(!hasNonvisitedMandatoryPages && !paneState.isWaiting() && wizardStrategy.canFinish()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWaiting() {
		return paneState.isWaiting();
	}

	public void registerCallback(final MiPaneState4Workspace.MiWizard.MiCallback cb) {
		this.callback = McOpt.opt(cb);
	}

	int getNoOfPagesInHistory() {
		return pageHistory.size();
	}

	MiKey getWizardName() {
		return wizardName;
	}

	void notifyGuiOfServerCallback(final MiCallbackMethod<?> serverCallback) {
		// Checking for relevant callbackMethods
		if(serverCallback instanceof MiCallbackMethod.MiMessageCallback<?>) {
			final MiMsg message = ((MiCallbackMethod.MiMessageCallback<?>)serverCallback).getMessage();
			// Only message callbacks whose message names a field cause navigation.
			if(message.getFieldName().isDefined()) {
				moveToPageWithField(message.getFieldName());
			}
			// TODO: UI: Nav: Do something if the callback contains lines etc.
		}
	}

	private void moveToPageWithField(final MiKey fieldName) {
		// The search looks at the current page first, then the history from the start page onward,
		// then the pages after the current one.
		if(!getCurrentPage().isFieldInPage(fieldName)) {
			final boolean fieldFoundInHistory = moveToPageWithFieldFromHistory(fieldName);
			if(!fieldFoundInHistory) {
				moveToPageWithFieldInSuccessorPages(fieldName);
			}
		}
	}

	private boolean moveToPageWithFieldFromHistory(final MiKey fieldName) {
		// The first history match wins; moveToPage then drops every entry above it.
		for(final McPaneStateWizardPage page : pageHistory) {
			if(page.isFieldInPage(fieldName)) {
				moveToPage(page);
				return true;
			}
		}
		return false;
	}

	private void moveToPageWithFieldInSuccessorPages(final MiKey fieldName) {
		final McPaneStateWizardPage currentPage = getCurrentPage();
		final MiList<McPaneStateWizardPage> successorPages = McTypeSafe.createArrayList();

		// Each successor is laid out while searching. On a match, every page walked so far is
		// pushed; for example, current A with chain B, C and the field on C pushes B and C and
		// shows C.
		for(MiOpt<McPaneStateWizardPage> nextPagePtr = getSuccessorPage(currentPage); nextPagePtr.isDefined(); nextPagePtr = getSuccessorPage(nextPagePtr.get())) {
			final McPaneStateWizardPage page = nextPagePtr.get();
			page.performLayout();
			successorPages.add(page);
			if(page.isFieldInPage(fieldName)) {
				pageHistory.addAll(successorPages);
				changeWizardPage(page);
				return;
			}
		}
		// If successors were laid out but none held the field, the current page is laid out and
		// announced again after those successor layouts.
		if(successorPages.size() > 0) {
			changeWizardPage(currentPage);
		}
	}

	private void moveToPage(final McPaneStateWizardPage page) {
		clearPageHistoryFromPage(page);
		changeWizardPage(page);
	}

	private void clearPageHistoryFromPage(final McPaneStateWizardPage page) {
		// Entries above the page's index are removed from the top down. For example, with four
		// entries and the page at index 1, indexes 3 and 2 are removed.
		final int pageIndex = pageHistory.indexOfTS(page);
		for(int i = pageHistory.size() - 1; i > pageIndex; i--) {
			pageHistory.remove(i);
		}
	}

	void updateButtons() {
		if(callback.isDefined()) {
			// getPrioritized combines the dirty row index and the current row. The callback learns
			// only whether the result is defined.
			final MiOpt<Integer> row = McOpt.getPrioritized(paneState.getDirtyRowIndex(), paneState.getCurrentRow());
			callback.get().updateButtons(row.isDefined());
		}
	}

	void closeWizardDialog(final boolean closeWithoutPerformingCancel) {
		// The flag is set before the dialog closes, so a requestCancel caused by the close already
		// sees it.
		this.closeWithoutCancel = closeWithoutPerformingCancel;
		if(callback.isDefined()) {
			callback.get().closeDialog();
		}
	}

	void addMandatoryFields(final MiKey name, final MiSet<MiKey> mandatoryFields) {
		// A later call with the same page name replaces the earlier set.
		pageToMandatoryFields.put(name, mandatoryFields);
	}
}
