/*
 * Pane state for a card that shows a single record. Its sorted row index is always equal to its
 * model row index, and most table-only hooks are empty or throw. The card also serves as its own
 * browser builder. It caches the last URL, browser configuration and widget configuration it
 * resolved, and it pushes changes to a GUI callback only while one is registered. Browser
 * operation requests are filtered before they are applied: RELOAD is rewritten to go to the cached
 * URL, and RUNPANEREPORT installs a handler that saves embedded files to a temporary file and
 * points the browser at it. Whenever waiting mode starts or ends, the wizard buttons and the
 * waiting state of the visible fields are refreshed.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.parsers.mdml.MeMdmlActions;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.browser.McBrowserConfiguration;
import com.zalralix.client.common.browser.McBrowserOperation;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.browser.MiBrowserOperation;
import com.zalralix.client.common.gui.MiEmbedHandler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.layer.gui.messagedialog.McFileDialog;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MeMdmlViewType;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.rmi.RemoteException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* A Panestate for a Card pane type */

final class McPaneStateCard extends McPaneStateZalralix
implements MiZalralixPaneState4Gui.MiCard, MiZalralixPaneState4Gui.MiBrowser, MiPaneStateZalralix.MiBrowserBuilder {

	private static final Logger logger = LoggerFactory.getLogger(McPaneStateCard.class);

	/**
	 * This is defined only between registerCallback and removeCallback, and every push to the
	 * browser GUI checks it first.
	 */
	private MiOpt<MiZalralixPaneState4Gui.MiBrowser.MiCallback> browserGuiCallBack = McOpt.none();
	/**
	 * This starts undefined, so a RELOAD that arrives before any URL is resolved is passed through
	 * unchanged.
	 */
	private MiKey lastResolvedUrl = McKey.undefined();
	/**
	 * This stays none until a widget update arrives while a callback is registered, so the first
	 * such update always counts as a change.
	 */
	private MiOpt<MiBrowserWidgetConfiguration> lastResolvedBrowserWidgetPtr = McOpt.none();
	/**
	 * This default configuration is what registerCallback applies if configure has never been
	 * called.
	 */
	private MiBrowserConfiguration lastResolvedConfiguration = new McBrowserConfiguration.McBuilder().build();
	/**
	 * This stays null until a RUNPANEREPORT or DONT_EMBED request replaces it.
	 */
	private MiEmbedHandler embedHandler = null;

	McPaneStateCard(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		super(name, paneModel, callBack);
		// Loads the current row and field values straight away, so the card shows data before the
		// model sends any response.
		updateGuiOnAllRowsChangedResponse();
	}

	@Override
	void updateDataInGui(MiPaneModel4State.MiResponseType responseType) {
		// A card shows one row, so each response type leads to the same full refresh.
		responseType.accept(new MiPaneModel4State.MiResponseTypeVisitor() {
			@Override
			public void visitAllRowsChanged() {updateGuiOnAllRowsChangedResponse();}

			@Override
			public void visitRowsChanged(MiPaneModel4State.MiRowsChangedResponse r) {updateGuiOnAllRowsChangedResponse();}

			@Override
			public void visitAddedRecord() {updateGuiOnAllRowsChangedResponse();}
		});
	}

	private void updateGuiOnAllRowsChangedResponse() {
		// The current row is set before the fields are told to refresh, and the layout is
		// re-evaluated only after the new values are in place.
		setCurrentRowByModel();
		for(MiPaneFieldState field : getPaneFields().getGrossFields()) {field.valueChanged(true);}
		reEvaluateLayout();
	}


	@Override
	public void currentRowChanged(boolean clearUndoHistory) {
		// empty
	}

	@Override
	public void startCellEditor() {
		// empty
	}

	@Override
	public void completeBuild() {
		// empty
	}

	@Override
	void repaintCurrentRowInGui() {
		// empty
	}

	@Override
	void setCurrentRowByModel() {
		// The model index passes through unchanged, so model row 3 becomes sorted row 3; if there
		// is no current model row, the sorted row is none.
		MiOpt<MiModelIndex> modelIndex = getPaneModel().getCurrentModelRowIndex();
		MiOpt<Integer> sortedIndex = modelIndex.isDefined() ? McOpt.opt(modelIndex.get().asInt()) : McOpt.<Integer> none();
		setSortedCurrentRow(sortedIndex);
	}

	@Override
	public void toggleFilterSearchRowFocus() {
		// empty
	}

	@Override
	public void nextFilterPage() {
		// empty
	}

	@Override
	public void previousFilterPage() {
		// empty
	}

	@Override
	public void selectRecordAndCompactFilter() {
		// empty
	}

	@Override
	void restrictionUpdated() {
		// empty
	}

	@Override
	void filterOptionChanged() {
		// empty
	}

	@Override
	void sortColumnUpdated() {
		// empty
	}

	@Override
	void rowLimitChanged() {
		// empty
	}

	@Override
	void updateCurrentRowInGui() {
		// empty
	}

	@Override
	void updateSortingIfNecessary() {
		// empty
	}

	@Override
	public void refreshDataInGui() {
		// Unlike the full refresh, this neither moves the current row nor re-evaluates the layout.
		for(MiPaneFieldState field : getPaneFields().getGrossFields()) {
			field.valueChanged(true);
		}
	}

	@Override
	void updateReadOnlyStateInGui() {
		for(MiPaneFieldState field : getPaneFields().getGrossFields()) {
			field.updateClosedState();
		}
	}


	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// The card answers for its own class and the card and browser GUI interfaces; any other
		// adapter is looked up through the Eclipse adapter manager.
		if(adapter.equals(McPaneStateCard.class) || adapter.equals(MiZalralixPaneState4Gui.MiCard.class) || adapter.equals(MiZalralixPaneState4Gui.MiBrowser.class)) {
			return this;
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	@Override
	public MiOpt<MiEmbedHandler> getEmbedHandler() {
		// only report views embed content
		if (getMdmlView().isDefined() && getMdmlView().get().getType() == MeMdmlViewType.REPORT) {
			// Only REPORT views expose the embed handler; every other view, and a pane with no
			// view, gets none.
			return McOpt.opt(embedHandler);
		}
		return McOpt.none();
	}

	@Override
	void requestFocusAfterInitialize() {
		requestFocusInFirstOpenField();
	}

	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// Message callbacks are also forwarded to an active wizard, and the base handling always
		// runs afterwards.
		if (callback instanceof MiCallbackMethod.MiMessageCallback && getCurrentWizard().isDefined()) {
			getCurrentWizard().get().notifyGuiOfServerCallback(callback);
		}
		return super.handleCallback(callback);
	}

	@Override
	public boolean isCard() {
		return true;
	}

	@Override
	MiOpt<MePaneType> getPaneType() {
		return McOpt.opt(MePaneType.CARD);
	}

	@Override
	public void applyLink(MiPaneLink paneLink) {
		super.applyLink(paneLink);
	}

	@Override
	public MiOpt<MiModelIndex> translateSortedRowToModelRow(int row) {
		// Identity mapping: sorted row n maps to model row n.
		return McOpt.opt(McModelIndex.create(row));
	}

	@Override
	public MiOpt<Integer> translateModelRowToSortedRow(MiOpt<MiModelIndex> modelIndex) {
		return modelIndex.isDefined() ? McOpt.opt(modelIndex.get().asInt()) : McOpt.<Integer> none();
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValue(MiPaneFieldState field, MiGuiValue<?> newValue, int sortedRowIndex) {
		// Cards have no in-table editing or search row, so reaching this method or
		// searchRowIsUpdated is treated as an error.
		throw McError.create("Should never be called on a card.");
	}

	@Override
	protected void applyLayoutType(MiWorkspace.MeLayoutType mode, boolean requestFocusWhenNormal) {
		// empty
	}

	@Override
	public void searchRowIsUpdated(MiPaneFieldState field, MiRestrictionGuiValue<?> r) {
		throw McError.create("Should never be called on a card.");
	}

	@Override
	public void linkActivated(MiAction action, MiOpt<Integer> sortedRowIndex) {
		// The sorted row index is ignored; the action runs directly.
		action.execute();
	}

	/**
	 * Card BE - BROWSER RELATED SHIZZLE
	 */

	@Override
	public MiOpt<MiPaneStateZalralix.MiBrowserBuilder> getBrowserBuilder() {
		return McOpt.opt(this);
	}

	@Override
	public MiBrowserConfiguration getBrowserConfiguration() {
		return lastResolvedConfiguration;
	}

	/* Register/remove callback */

	@Override
	public void registerCallback(MiZalralixPaneState4Gui.MiBrowser.MiCallback callback) {
		// The cached configuration and the last URL are replayed at once, so a GUI that attaches
		// late still shows the current state; the focus parts are registered afterwards.
		browserGuiCallBack = McOpt.opt(callback);
		callback.applyBrowserConfiguration(lastResolvedConfiguration);
		callback.applyBrowserOperation(McBrowserOperation.go(lastResolvedUrl), lastResolvedConfiguration.isBrowserRefreshEnabled());
		initializeFocusInBrowser();
	}

	private void initializeFocusInBrowser() {
		// Browser focus initialization (card unique)
		addInternalPaneControl(MeInternalWidgetFocusType.BROWSER_CONTENT, new McInternalPaneControlState(this, MeInternalWidgetFocusType.BROWSER_CONTENT, MeFocusablePanePartType.INTERNAL_FOCUS));
		McInternalPaneControlState urlField = new McInternalPaneControlState(this, MeInternalWidgetFocusType.URL_FIELD, MeFocusablePanePartType.INTERNAL_FOCUS);
		addInternalPaneControl(MeInternalWidgetFocusType.URL_FIELD, urlField);

		// set focus on URL field by default
		setFocusCandidate(urlField);
	}

	@Override
	public void removeCallback() {
		browserGuiCallBack = McOpt.none();
	}

	@Override
	public void configure(MiBrowserConfiguration configuration) {
		// The change is detected before the cache is overwritten; the new configuration is stored
		// even without a callback and is applied later by registerCallback.
		boolean hasChanged = !configuration.equals(this.lastResolvedConfiguration);
		lastResolvedConfiguration = configuration;
		if(browserGuiCallBack.isDefined() && hasChanged) {browserGuiCallBack.get().applyBrowserConfiguration(lastResolvedConfiguration);}
	}

	@Override
	public void setUrl(MiKey url) {
		boolean autoRefresh = getBrowserConfiguration().isAutoRefreshEnabled();
		boolean browserRefreshEnabled = getBrowserConfiguration().isBrowserRefreshEnabled();
		// Evaluates as (urlChanged && autoRefresh) || pending. For example, the same URL with a
		// pending refresh still navigates, with the refresh flag set to browserRefreshEnabled. A
		// changed URL with auto refresh off is dropped, and lastResolvedUrl keeps its old value.
		boolean urlChanged = !url.equalsTS(lastResolvedUrl);
		if(urlChanged && autoRefresh || getPaneSearchHandler().isPendingBrowserRefresh()) {
			lastResolvedUrl = url;
			if (browserGuiCallBack.isDefined()) {
				MiBrowserOperation operation = McBrowserOperation.go(url);
				browserGuiCallBack.get().applyBrowserOperation(operation, getPaneSearchHandler().isPendingBrowserRefresh() && browserRefreshEnabled);
			}
			// The pending refresh is cleared whether or not a callback received the operation.
			getPaneSearchHandler().setPendingBrowserRefresh(false);
		}
	}

	@Override
	public void updateWidget(MiBrowserWidgetConfiguration configuration) {
		// The configuration is cached only while a callback exists, so without one every call
		// counts as changed; the pending refresh is cleared in either case.
		boolean browserWidgetConfigurationChanged = lastResolvedBrowserWidgetPtr.isNone() || !configuration.equals(lastResolvedBrowserWidgetPtr.get());
		boolean browserRefreshEnabled = getBrowserConfiguration().isBrowserRefreshEnabled();

		if(browserWidgetConfigurationChanged) {
			if (browserGuiCallBack.isDefined()) {
				lastResolvedBrowserWidgetPtr = McOpt.opt(configuration);
				MiBrowserOperation operation = McBrowserOperation.go(configuration);
				browserGuiCallBack.get().applyBrowserOperation(operation, browserRefreshEnabled);
			}
			getPaneSearchHandler().setPendingBrowserRefresh(false);
		}
	}

	@Override
	public void requestBrowserOperation(MiBrowserOperation operation) {
		if (logger.isDebugEnabled()) {
			logger.debug("Request browser operation {}", operation);
		}
		if(browserGuiCallBack.isDefined()) {
			// The request is first mapped by handleBrowserOperationRequest; without a callback it
			// is logged as an error and dropped.
			MiOpt<MiBrowserOperation> response = handleBrowserOperationRequest(operation);

			if (response.isDefined()) {
				browserGuiCallBack.get().applyBrowserOperation(response.get(), getBrowserConfiguration().isBrowserRefreshEnabled());
				if (logger.isDebugEnabled()) {
					logger.debug("Applied browser operation {}", response.get());
				}
			} else if (logger.isDebugEnabled()) {
				logger.debug("Ignored browser operation request {}", operation);
			}

		} else if (logger.isErrorEnabled()) {
			logger.error("Request failed {}", operation);
		}
	}

	private MiOpt<MiBrowserOperation> handleBrowserOperationRequest(MiBrowserOperation request) {
		MiBrowserOperation.MeType type = request.getType();
		MiBrowserOperation response = null;
		switch (type) {
		case RELOAD:
			// RELOAD becomes a GO to the last resolved URL, so it reloads what the card last
			// navigated to rather than the browser's current page.
			if(lastResolvedUrl.isDefined()) {
				response = McBrowserOperation.go(lastResolvedUrl);
			} else {
				response = request;
			}
			break;
		case GO:
		case BACK:
		case FORWARD:
		case REFRESH:
		case STOP:
		case SHOW_WARNING_TEXT:
		case SHOW_EMPTY_PAGE:
		case FINISHED:
		case FINISHED_ON_EMPTY_PAGE:
			response = request;
			break;
		case RUNPANEREPORT:
			// The embedding handler is installed before the pane report runtime action runs; if
			// that action is absent, the request is still passed on.
			embedHandler = createEmbedHandler();
			MiOpt<MiPresentableAction> runReportAction = getRuntimeAction(MeMdmlActions.PANE_REPORT_ACTION.getModelName());
			if(runReportAction.isDefined()) {
				runReportAction.get().execute();
			}
			response = request;
		break;
		case DONT_EMBED:
			// Installs a handler that discards embedded files, so later embeds do nothing.
			embedHandler = createEmptyEmbedHandler();
			response = request;
			break;
		default:
			break;
		}
		return McOpt.opt(response);
	}

	private MiEmbedHandler createEmptyEmbedHandler() {
		return new MiEmbedHandler() {

			@Override
			public void embed(McFileResource fileResource) {
				// no handling
			}
		};
	}

	private MiEmbedHandler createEmbedHandler() {
		return new MiEmbedHandler() {

			@Override
			public void embed(McFileResource fileResource) {
				// The resource is saved to a temporary file and its file URI goes through setUrl,
				// so the auto refresh rules there still decide whether the browser navigates. A
				// write failure shows an error dialog naming the temporary path.
				File tempFile = McFileDialog.createTemporaryFileName(fileResource);
				try {
					McFileDialog.saveToFile(fileResource, tempFile);
					URI uri = tempFile.toURI();
					setUrl(McKey.key(uri.toString()));
				} catch (IOException e) {
					McMessageDialog.showOkDialog(McOpt.none(),
							McClientText.cannotWriteFile(tempFile.getAbsolutePath()),
							McClientText.fileErrorTitle(), SWT.ICON_ERROR, false);
				}
			}
		};
	}

	/**
	 * Edit related shizzle that isn't implemented
	 */

	@Override
	void cancelEditing() {
		// empty
	}

	@Override
	public void setInitRow(boolean doAddLine) {
		// empty
	}

	/**
	 * Waiting mode related shuzzle
	 */

	private void updateWaitingModeInternal() {
		// Entering and leaving waiting mode run the same refresh.
		updateWizardButtons();
		updateWaitingStateOfFields();
	}

	private void updateWaitingStateOfFields() {
		for (MiPaneFieldState field : getVisibleFields()) {
			field.updateWaitingState();
		}
	}

	@Override
	void setWaitingModeTypeSpecific() {updateWaitingModeInternal();}

	@Override
	void setReadyWaitingModeTypeSpecific() {updateWaitingModeInternal();}

	/**
	 * Selected text relataed shizzle
	 */

	@Override
	void selectTextInFocusedField() {
		// Nothing happens unless the pane has focus and its focus candidate is a pane field.
		if (hasFocus()) {
			MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
			if (focusedField.isDefined()) {
				focusedField.get().selectText();
			}
		}
	}
	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		// Without focus or a focused pane field, this returns none.
		if (hasFocus()) {
			MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
			if (focusedField.isDefined()) {
				return focusedField.get().getSelectedTextInFocusedFieldState();
			}
		}
		return McOpt.none();
	}

	@Override
	void setCurrentRowLocally(int rowIndex, MiOpt<MiPaneFieldState> column) {
		// empty
	}

	@Override
	void refreshTableCellEditor() {
		// empty
	}

	@Override
	void focusSearchRow() {
		// empty
	}

	@Override
	void storeInMetadata(MiFilterOption filterOption) {
		// empty
	}

	@Override
	public boolean isFilter() {
		// A card is never a filter and provides no total builder or total cells.
		return false;
	}

	@Override
	public MiOpt<MiPaneStateZalralix.MiTotalBuilder> getTotalBuilder() {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(int row, MiIdentifier fieldId) {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(MiKey totalName, MiIdentifier fieldId) {
		return McOpt.none();
	}

}
