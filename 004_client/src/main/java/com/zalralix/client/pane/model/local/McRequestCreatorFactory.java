/*
 * Builds the objects a request runner uses to turn pane actions (initialize, create, update,
 * delete, refresh, navigate, indent, outdent, move, print, report and actions) into workspace pane
 * requests. Each static factory method only stores its arguments in a private creator; all reading
 * of pane state happens later, when the runner calls createRequest(). At that point a creator
 * reads live values from the pane model, such as the current row, the restriction for that row and
 * the container pane name, and asks a request factory for a wrapped request. It returns that
 * request in an option, or none when the model is not in a fitting state. Several creators also
 * change model state first, so the order of those calls matters. One further product is a runnable
 * that reverts pane state on the UI thread.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.ui.PlatformUI;

/**
 * Each constructor parameter has the same name as the field it sets, which is what this
 * suppression covers.
 */
@SuppressWarnings("hiding")
final class McRequestCreatorFactory {

	/**
	 * The action parameters come from the provider only when the request is built, not here, so
	 * they reflect values at run time.
	 */
	static MiRequestRunner.MiCreatorPane createApplicationRequestCreator(final McPaneModelZalralix paneModel, final MiKey actionName,
			final MiParameterProvider actionParameterProvider) {
		return new McApplicationActionRequestCreator(paneModel, actionName, actionParameterProvider);
	}

	/**
	 * For a card pane, isAdd is unused; postTriggers are registered on the model as deferred
	 * triggers once the request is built.
	 */
	static MiRequestRunner.MiCreatorPane createInitRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard, final boolean isAdd,
			final MiList<MiKey> postTriggers) {
		return new McInitRequestCreator(paneModel, isCard, isAdd, postTriggers);
	}

	static MiRequestRunner.MiCreatorPane createCreateRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard,
			final MiOpt<MiRecordValue> newRecord) {
		return new McCreateRequestCreator(paneModel, isCard, newRecord);
	}

	/**
	 * Refresh tied to a pane model: building the request also changes that model's state
	 * (partial-response merging, and the page offset if one is given).
	 */
	static MiRequestRunner.MiCreatorPane createRefreshRequestCreator(final McPaneModelZalralix paneModel, final boolean keepFocusOnRecord,
			final MiOpt<Integer> pageOffset) {
		return new McRefreshRequestCreator(paneModel, keepFocusOnRecord, pageOffset);
	}

	/**
	 * Refresh without a pane model: no model state is touched and no page offset applies, because
	 * both options are passed as none.
	 */
	static MiRequestRunner.MiCreatorPane createRefreshRequestCreator(final MiPaneProxy4Model.MiRequestFactory requestFactory, final MiContainerPaneName paneName,
			final boolean keepFocusOnRecord) {
		return new McRefreshRequestCreator(requestFactory, paneName, keepFocusOnRecord, McOpt.<McPaneModelZalralix> none(), McOpt.<Integer> none());
	}

	/**
	 * unclutterRow, when given, replaces the current row both for the validity check and for the
	 * row sent; navigateRow is sent only for tables.
	 */
	static MiRequestRunner.MiCreatorPane createUpdateRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard,
			final MiOpt<MiRecordValue> newRecord, final MiOpt<MiModelIndex> unclutterRow, final MiOpt<MiModelIndex> navigateRow) {
		return new McUpdateRequestCreator(paneModel, isCard, newRecord, unclutterRow, navigateRow);
	}

	static MiRequestRunner.MiCreatorPane createDeleteRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard) {
		return new McDeleteRequestCreator(paneModel, isCard);
	}

	/**
	 * The index selects the record in the model's current data set when the request is built; it
	 * is not checked against the data's size here.
	 */
	static MiRequestRunner.MiCreatorPane createCardNavigateToRowRequestCreator(final McPaneModelCard paneModel, final int index) {
		return new McCardNavigateToRowRequestCreator(paneModel, index);
	}

	static MiRequestRunner.MiCreatorPane createTableNavigateToRowRequestCreator(final McPaneModelCommonTable paneModel, final int targetRow,
			final boolean setCurrentRow) {
		return new McTableNavigateToRowRequestCreator(paneModel, targetRow, setCurrentRow);
	}

	static MiRequestRunner.MiCreatorPane createPrintThisRequestCreator(final McPaneModelZalralix paneModel) {
		return new McPrintThisRequestCreator(paneModel);
	}

	static MiRequestRunner.MiCreatorPane createIndentRequestCreator(final McPaneModelCommonTable paneModel, final MiOpt<MiModelIndex> newParentRow) {
		return new McTableIndentRowRequestCreator(paneModel, newParentRow);
	}

	static MiRequestRunner.MiCreatorPane createOutdentRequestCreator(final McPaneModelCommonTable paneModel, final MiModelIndex newSiblingRow) {
		return new McTableOutdentRowRequestCreator(paneModel, newSiblingRow);
	}

	static MiRequestRunner.MiCreatorPane createMoveRequestCreator(final McPaneModelCommonTable paneModel, final MiModelIndex row,
			final MiOpt<MiModelIndex> targetRow) {
		return new McTableMoveRowRequestCreator(paneModel, row, targetRow);
	}

	/**
	 * Unlike the others, this returns a runnable rather than a creator, so it has no request
	 * identifier.
	 */
	static MiRequestRunner.MiRunnable createRevertAction(final McPaneModelStateCallbackManager stateCallback) {
		return new McRevertAction(stateCallback);
	}

	static MiRequestRunner.MiCreatorPane createNotificationActionRequestCreator(final McPaneModelNotification paneModel, final MiKey actionName,
			final MiRestriction restriction, final MiParameters actionParameters) {
		return new McNotificationActionRequestCreator(paneModel, actionName, restriction, actionParameters);
	}

	static MiRequestRunner.MiCreatorPane createRunReportRequestCreator(final McPaneModelZalralix paneModel, final MiKey documentName,
			final MiKey reportName, final MeReportOutputType reportOutputType, final MiParameterProvider parameterProvider) {
		return new McRunReportRequestCreator(paneModel, documentName, reportName, reportOutputType, parameterProvider);
	}

	/**
	 * Gives every creator a request identifier made once, when the creator is constructed. Every
	 * later getRequestId() call returns that same object, including the call inside
	 * createRequest(), so a runner can match a request to the creator that built it.
	 */
	private static abstract class McCreatorPane implements MiRequestRunner.MiCreatorPane {
		private final MiIdentifier requestId = new McIdentifier();

		@Override
		public MiIdentifier getRequestId() {
			return requestId;
		}
	}

	private static final class McApplicationActionRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final MiKey actionName;
		private final MiParameterProvider actionParameterProvider;

		McApplicationActionRequestCreator(final McPaneModelZalralix paneModel, final MiKey actionName,
				final MiParameterProvider actionParameterProvider) {
			this.paneModel = paneModel;
			this.actionName = actionName;
			this.actionParameterProvider = actionParameterProvider;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// Current row and restriction are read at build time, so a row change between creation
			// and run is picked up.
			final MiRestriction restriction = paneModel.getRestriction(paneModel.getCurrentRow());
			final MiParameters actionParameters = actionParameterProvider.getParameters();
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createActionRequest(paneModel.getContainerPaneName(), getRequestId(),
					restriction, actionName, actionParameters);
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Application action request: ");
			sb.append(actionName.asString());
			return sb.toString();
		}

	}

	private static final class McInitRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final boolean isCardPane;
		private final boolean isInitializeAdd;
		private final MiList<MiKey> postTriggers;

		McInitRequestCreator(final McPaneModelZalralix paneModel, final boolean isCardPane, final boolean isInitializeAdd, final MiList<MiKey> postTriggers) {
			this.paneModel = paneModel;
			this.isCardPane = isCardPane;
			this.isInitializeAdd = isInitializeAdd;
			this.postTriggers = postTriggers;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request;
			// Marks the model as initializing before either branch builds its request; the create
			// creator later checks for this init mode.
			paneModel.setAboutToInitializeBeforeCreate();
			if (isCardPane) {
				request = paneModel.requestFactory.createInitializeCardBeforeCreateRequest(paneModel.getContainerPaneName(), getRequestId());
			} else {
				// Runs before the current row is read just below, so the row and restriction sent
				// reflect whatever setInitRow has set.
				paneModel.setInitRow(isInitializeAdd);
				final MiOpt<Integer> rowNumber = paneModel.getCurrentRow();
				final MiRestriction restriction = paneModel.getRestriction(rowNumber);
				request = paneModel.requestFactory.createInitializeTableBeforeCreateRequest(paneModel.getContainerPaneName(), getRequestId(),
						restriction,
						rowNumber);
			}
			// Triggers are registered only after the request exists; an empty list adds nothing.
			for (final MiKey postTrigger : postTriggers) {
				paneModel.addDeferredTrigger(postTrigger);
			}
			return McOpt.opt(request);

		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Init ");
			sb.append(isCardPane ? "card request" : "table request");
			return sb.toString();
		}

	}

	private static final class McCreateRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final boolean isCardPane;
		private final MiOpt<MiRecordValue> newRecord;

		McCreateRequestCreator(final McPaneModelZalralix paneModel, final boolean isCardPane, final MiOpt<MiRecordValue> newRecord) {
			this.paneModel = paneModel;
			this.isCardPane = isCardPane;
			this.newRecord = newRecord;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// Outside init mode no request is produced and none is returned, so a create only
			// follows a successful initialize.
			if (paneModel.isPaneInInitMode()) {
				// A card pane sends no row, so its restriction is computed from an empty row; a
				// table sends its current row.
				final MiOpt<Integer> rowNumber = isCardPane ? McOpt.<Integer> none() : paneModel.getCurrentRow();
				final MiRecordValue record;
				// An explicitly passed record takes priority; otherwise the model supplies the
				// record gathered while editing.
				if (newRecord.isDefined()) {
					record = newRecord.get();
				} else {
					record = paneModel.getCreateRecord();
				}
				final MiRestriction restriction = paneModel.getRestriction(rowNumber);
				final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createNewRecordRequest(paneModel.getContainerPaneName(), getRequestId(), record,
						restriction, rowNumber);
				return McOpt.opt(request);
			} else {
				return McOpt.none();
			}
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Create ");
			sb.append(isCardPane ? "card request" : "table request");
			return sb.toString();
		}
	}

	private static final class McRefreshRequestCreator extends McCreatorPane {
		/**
		 * Optional so the same class serves refreshes issued with and without a pane model.
		 */
		private final MiOpt<McPaneModelZalralix> paneModel;
		private final MiPaneProxy4Model.MiRequestFactory requestFactory;
		private final MiContainerPaneName paneName;
		private final boolean keepFocusOnRecord;
		private final MiOpt<Integer> pageOffset;

		McRefreshRequestCreator(final McPaneModelZalralix paneModel, final boolean keepFocusOnRecord, final MiOpt<Integer> pageOffset) {
			// Takes the factory and pane name from the model and wraps the model itself, so the
			// model-side steps in createRequest() run.
			this(paneModel.requestFactory, paneModel.getContainerPaneName(), keepFocusOnRecord, McOpt.opt(paneModel), pageOffset);
		}

		McRefreshRequestCreator(
				final MiPaneProxy4Model.MiRequestFactory requestFactory,
				final MiContainerPaneName paneName,
				final boolean keepFocusOnRecord,
				final MiOpt<McPaneModelZalralix> paneModel,
				final MiOpt<Integer> pageOffset) {
			this.requestFactory = requestFactory;
			this.paneName = paneName;
			this.keepFocusOnRecord = keepFocusOnRecord;
			this.paneModel = paneModel;
			this.pageOffset = pageOffset;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// Model-side preparation runs only when a model was supplied, and always before the
			// request is built.
			if (paneModel.isDefined()) {
				paneModel.get().dontMergePartialResponse();
				if (pageOffset.isDefined()) {
					// The page offset is stored in the model's state rather than passed in the
					// request; the request's last argument is always none.
					paneModel.get().updatePageOffsetInState(pageOffset.get());
				}
			}
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = requestFactory.createRefreshRequest(paneName, getRequestId(), keepFocusOnRecord, McOpt.none());
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			// Uses the pane name rather than an entity title because the model may be absent.
			sb.append(paneName);
			sb.append(": Refresh request");
			return sb.toString();
		}

	}

	private static final class McUpdateRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final boolean isCard;
		private final MiOpt<MiRecordValue> newRecord;
		private final MiOpt<MiModelIndex> unclutterRow;
		private final MiOpt<MiModelIndex> navigateRow;

		McUpdateRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard, final MiOpt<MiRecordValue> newRecord,
				final MiOpt<MiModelIndex> unclutterRow, final MiOpt<MiModelIndex> navigateRow) {
			this.paneModel = paneModel;
			this.isCard = isCard;
			this.newRecord = newRecord;
			this.unclutterRow = unclutterRow;
			this.navigateRow = navigateRow;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// The model decides whether an update is allowed; when it says no, nothing is built
			// and none is returned.
			if (paneModel.isValidForUpdateRequest(unclutterRow)) {
				// Row resolution, e.g. unclutterRow holding index 3 gives opt(3); with no
				// unclutterRow the model's current row is used.
				final MiOpt<Integer> row = getRow();
				final MiRestriction restriction = paneModel.getRestriction(row);
				final MiRecordValue record;
				if (newRecord.isDefined()) {
					record = newRecord.get();
				} else {
					// Without an explicit record, the model assembles it, taking unclutterRow into
					// account.
					record = paneModel.getUpdateRecord(unclutterRow);
				}
				final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request;
				if (isCard) {
					request = paneModel.requestFactory.createCardUpdateRequest(paneModel.getContainerPaneName(), getRequestId(), record, restriction);
				} else {
					// The table branch requires the resolved row to be defined, since it unwraps
					// it with get(); the card branch sends no row.
					request = paneModel.requestFactory.createTableUpdateRequest(paneModel.getContainerPaneName(), getRequestId(), record, restriction,
							row.get(), getNavigateRow());
				}
				return McOpt.opt(request);

			}
			return McOpt.none();
		}

		/**
		 * Converts the model index to a plain integer so the same row drives both the restriction
		 * and the table request.
		 */
		private MiOpt<Integer> getRow() {
			return unclutterRow.isDefined() ? McOpt.opt(unclutterRow.get().asInt()) : paneModel.getCurrentRow();
		}

		/**
		 * Maps an optional model index to an optional integer, e.g. index 7 gives opt(7) and an
		 * absent index gives none.
		 */
		private MiOpt<Integer> getNavigateRow() {
			return navigateRow.isDefined() ? McOpt.opt(navigateRow.get().asInt()) : McOpt.<Integer> none();
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Update ");
			sb.append(isCard ? "card request" : "table request");
			return sb.toString();
		}
	}

	private static final class McDeleteRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final boolean isCard;

		McDeleteRequestCreator(final McPaneModelZalralix paneModel, final boolean isCard) {
			this.paneModel = paneModel;
			this.isCard = isCard;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// The row is read once and used for both the restriction and, for tables, the row
			// sent, so the two always agree.
			final MiOpt<Integer> currentRow = paneModel.getCurrentRow();
			final MiRestriction restriction = paneModel.getRestriction(currentRow);
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request;
			if (isCard) {
				request = paneModel.requestFactory.createCardDeleteRequest(paneModel.getContainerPaneName(), getRequestId(), restriction);
			} else {
				// Tables require a current row here, as it is unwrapped with get(); card deletes
				// rely on the restriction alone.
				request = paneModel.requestFactory.createTableDeleteRequest(paneModel.getContainerPaneName(), getRequestId(), restriction, currentRow.get());
			}
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Delete ");
			sb.append(isCard ? "card request" : "table request");
			return sb.toString();
		}
	}

	private static final class McCardNavigateToRowRequestCreator extends McCreatorPane {
		private final McPaneModelCard paneModel;
		private final int index;

		McCardNavigateToRowRequestCreator(final McPaneModelCard paneModel, final int index) {
			this.paneModel = paneModel;
			this.index = index;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// The target record is resolved at build time from the model's current data, not when
			// the creator was made.
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createCardNavigateToKeyRequest(paneModel.getContainerPaneName(), getRequestId(),
					createRecord());
			return McOpt.opt(request);
		}

		final MiRecordValue createRecord() {
			// Looks up the data set registered for the current data provider in the pane's data
			// map and takes the record at the stored index.
			return paneModel.getPaneDataMap().getTS(paneModel.getCurrentDataProvider()).getRecord(index);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": navigate to row: ");
			sb.append(index);
			return sb.toString();
		}
	}

	private static final class McTableNavigateToRowRequestCreator extends McCreatorPane {
		private final McPaneModelCommonTable paneModel;
		private final int targetRow;
		private final boolean setCurrentRow;

		McTableNavigateToRowRequestCreator(final McPaneModelCommonTable paneModel, final int targetRow, final boolean setCurrentRow) {
			this.paneModel = paneModel;
			this.targetRow = targetRow;
			this.setCurrentRow = setCurrentRow;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// An invalid target row yields none before any state changes, so the model's current
			// row and flags stay untouched.
			if (isValidRow()) {
				// The current row is moved, when requested, before the request is built, so the
				// restore data and restriction below see the same row the request targets.
				updateCurrentRow();
				updateChangedCurrentRowOnCreate();
				final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createCardTableNavigateToKeyRequest(paneModel.getContainerPaneName(),
						getRequestId(),
						createRecord(), paneModel.getRestoreData(McOpt.opt(targetRow)), targetRow, paneModel.navigateHasSideEffects());
				return McOpt.opt(request);
			}
			return McOpt.none();
		}

		private void updateCurrentRow() {
			if (setCurrentRow) {
				paneModel.setCurrentRow(McModelIndex.createOpt(targetRow));
			}
		}

		private boolean isValidRow() {
			return paneModel.isValidRow(targetRow);
		}

		private MiRecordValue createRecord() {
			return paneModel.getPaneDataMap().getTS(paneModel.getCurrentDataProvider()).getRecord(targetRow);
		}

		/**
		 * Navigating while a new record is being initialized is recorded on the model so it knows
		 * the current row changed during create.
		 */
		private void updateChangedCurrentRowOnCreate() {
			if (paneModel.isPaneInInitMode()) {
				paneModel.setChangedCurrentRowOnCreate(true);
			}
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": navigate to row: ");
			sb.append(targetRow);
			return sb.toString();
		}

	}

	private static final class McPrintThisRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;

		McPrintThisRequestCreator(final McPaneModelZalralix paneModel) {
			this.paneModel = paneModel;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			final MiRestriction restriction = paneModel.getRestriction(paneModel.getCurrentRow());
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createPrintThisRequest(paneModel.getContainerPaneName(), getRequestId(), restriction);
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Print this");
			return sb.toString();
		}
	}

	private static final class McTableIndentRowRequestCreator extends McCreatorPane {
		private final McPaneModelCommonTable paneModel;
		private final MiOpt<MiModelIndex> newParentRow;

		McTableIndentRowRequestCreator(final McPaneModelCommonTable paneModel, final MiOpt<MiModelIndex> newParentRow) {
			this.paneModel = paneModel;
			this.newParentRow = newParentRow;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// Indent requires a current row, since rowNumber is unwrapped with get() below.
			final MiOpt<Integer> rowNumber = paneModel.getCurrentRow();
			// Turns the optional parent model index into an optional integer row; an absent parent
			// stays absent.
			final MiOpt<Integer> newParentRowInModel = paneModel.createIntIndex(newParentRow);
			final MiRestriction restriction = paneModel.getRestriction(rowNumber);
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createTableIndentRowRequest(paneModel.getContainerPaneName(), getRequestId(),
					restriction, rowNumber.get(), newParentRowInModel);
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Indent ");
			// Reads the model's current row at the time of printing, which may differ from the row
			// used when the request was built.
			sb.append(paneModel.getCurrentRow());
			sb.append(": newParentRow ");
			sb.append(newParentRow);
			return sb.toString();
		}
	}

	private static final class McTableOutdentRowRequestCreator extends McCreatorPane {
		private final McPaneModelCommonTable paneModel;
		private final MiModelIndex newSiblingRow;

		McTableOutdentRowRequestCreator(final McPaneModelCommonTable paneModel, final MiModelIndex newSiblingRow) {
			this.paneModel = paneModel;
			this.newSiblingRow = newSiblingRow;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			final MiOpt<Integer> currentRow = paneModel.getCurrentRow();
			final MiRestriction restriction = paneModel.getRestriction(currentRow);
			// The new sibling row is sent through its own asInt(), while the current row must be
			// defined because it is unwrapped with get().
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createTableOutdentRowRequest(paneModel.getContainerPaneName(), getRequestId(),
					restriction,
					currentRow.get(), newSiblingRow.asInt());
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Outdent ");
			sb.append(paneModel.getCurrentRow());
			sb.append(": newSiblingRow ");
			sb.append(newSiblingRow);
			return sb.toString();
		}
	}

	private static final class McTableMoveRowRequestCreator extends McCreatorPane {
		private final McPaneModelCommonTable paneModel;
		private final MiModelIndex row;
		private final MiOpt<MiModelIndex> targetRow;

		McTableMoveRowRequestCreator(final McPaneModelCommonTable paneModel, final MiModelIndex row, final MiOpt<MiModelIndex> targetRow) {
			this.paneModel = paneModel;
			this.row = row;
			this.targetRow = targetRow;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// Wraps the moved row in an option so the same conversion as for the target can be
			// used; the result is unwrapped below and so must be defined.
			final MiOpt<Integer> rowIndexPtr = paneModel.createIntIndex(McOpt.<MiModelIndex> opt(row));
			final MiRestriction restriction = paneModel.getRestriction(rowIndexPtr);
			// An absent target stays absent after conversion and is passed to the request as none.
			final MiOpt<Integer> targetRowNumber = paneModel.createIntIndex(targetRow);
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory
					.createTableMoveRowRequest(paneModel.getContainerPaneName(), getRequestId(), restriction, rowIndexPtr.get(),
							MeRequestType.MOVE_ROW_AFTER,
							targetRowNumber);
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Move ");
			sb.append(row);
			sb.append(": to : ");
			sb.append(targetRow);
			return sb.toString();
		}
	}

	private static final class McRunReportRequestCreator extends McCreatorPane {
		private final McPaneModelZalralix paneModel;
		private final MiKey documentName;
		private final MiKey reportName;
		private final MeReportOutputType reportOutputType;
		private final MiParameterProvider parameterProvider;

		McRunReportRequestCreator(final McPaneModelZalralix paneModel, final MiKey documentName, final MiKey reportName,
				final MeReportOutputType reportOutputType, final MiParameterProvider parameterProvider) {
			this.paneModel = paneModel;
			this.documentName = documentName;
			this.reportName = reportName;
			this.reportOutputType = reportOutputType;
			this.parameterProvider = parameterProvider;
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			// The restriction follows the current row at run time, and the report parameters are
			// also fetched from the provider only now.
			final MiRestriction restriction = paneModel.getRestriction(paneModel.getCurrentRow());
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.requestFactory.createRunReportRequest(paneModel.getContainerPaneName(), getRequestId(),
					restriction, documentName, reportName, reportOutputType, parameterProvider.getParameters());
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getEntityTitle().asString());
			sb.append(": Open report ");
			sb.append(reportName);
			return sb.toString();
		}
	}

	private static final class McNotificationActionRequestCreator extends McCreatorPane {
		/**
		 * Holds a notification model, a different type from the other creators' models, so the
		 * request factory comes from its pane proxy instead of a requestFactory field.
		 */
		private final McPaneModelNotification paneModel;
		private final MiKey actionName;
		/**
		 * Unlike the other creators, the restriction is fixed when the creator is made instead of
		 * being computed from a current row.
		 */
		private final MiRestriction restriction;
		private final MiParameters actionParameters;

		McNotificationActionRequestCreator(final McPaneModelNotification paneModel, final MiKey actionName, final MiRestriction restriction,
				final MiParameters parameters) {
			this.paneModel = paneModel;
			this.actionName = actionName;
			this.restriction = restriction;
			// Puts the given parameters into a newly created parameters container, which is what
			// every request from this creator sends.
			this.actionParameters = McParameters.create().setAll(parameters);
		}

		@Override
		public MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> createRequest() {
			final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request = paneModel.getPaneProxy().getRequestFactory()
					.createActionRequest(paneModel.getContainerPaneName(), getRequestId(), restriction, actionName, actionParameters);
			return McOpt.opt(request);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(paneModel.getName());
			sb.append(" performs notification action: ");
			sb.append(actionName);
			return sb.toString();
		}

	}

	/**
	 * Package-visible, unlike the creators, and it builds no request: running it only reverts the
	 * pane model state through the callback manager.
	 */
	static final class McRevertAction implements MiRequestRunner.MiRunnable {

		final McPaneModelStateCallbackManager stateCallback;

		McRevertAction(final McPaneModelStateCallbackManager stateCallback) {
			this.stateCallback = stateCallback;
		}

		@Override
		public void run() {
			// syncExec runs the revert on the workbench UI thread and blocks the calling thread
			// until it has finished.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					stateCallback.revert(false, false);
				}
			});
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			// The text starts with a colon because no entity title is available here.
			sb.append(": Revert action");
			return sb.toString();
		}

	}

}
