/*
 * Declares the state-side contract of a record pane model. It covers row count, current row and
 * paging offset, field lookup and current-value resolution, data value maps per model row, and
 * actions. It also covers foreign-key value transfers, search launching, edit, navigate, refresh,
 * tree row moves, wizards, printing and reports. Operations that issue requests, such as
 * navigateToRow, refresh, edit and runReport, take an MiRequestRunner.MiBuilderPane. The pane
 * answers through a registered MiCallback, which reports dirty state, sealed fields, dialogs and
 * the current row. MiCallback.MiLaunchHandler lets a launched search or wizard report readiness,
 * OK and cancel back to its caller.
 */
package com.zalralix.client.pane.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.filter.MeTransferType;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.MiPaneSearchConfiguration;
import com.zalralix.api.pane.MiRefreshParameters;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.messages.MiEntitySpecificTextProvider;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

import jaxb.mdml.structure.XeRefreshType;

public interface MiZalralixPaneModel4State extends MiPaneModel4State {
	// === Methods ======================================================================================

	int getRowCount();
	/**
	 * The current row is optional on both sides, since setCurrentRow also takes an MiOpt, so
	 * callers must handle none.
	 */
	MiOpt<MiModelIndex> getCurrentModelRowIndex();
	/**
	 * The field model is wrapped in MiWrap inside an MiOpt, so the result can be none and must be
	 * checked before unwrapping.
	 */
	MiOpt<MiWrap<MiFieldModel4State>> getField(MiKey fieldName);
	MiOpt<McDataValue> resolveCurrentValue(MiKey fieldName);
	/**
	 * Overload of resolveCurrentValue with an explicit usePerceivedValues flag. Either form can yield none for
	 * a field name.
	 */
	MiOpt<McDataValue> resolveCurrentValue(MiKey fieldName, boolean usePerceivedValues);
	MiText getEntityTitle();
	MiKey getEntityName();

	boolean isReadOnly();

	void setRestriction(MiQuery restriction);
	MiQuery getRestriction();

	MePaneState getPreviousPaneMode();

	MiSet<MiActionSpec> getActions();
	/**
	 * disabledDefinedByLayout tells whether the layout defines the action's disabled expression.
	 * The result is none when no spec matches actionName.
	 */
	MiOpt<MiActionSpec> getActionSpec(MiKey actionName, boolean disabledDefinedByLayout);
	/**
	 * The MiLocalRequestGrant and the closeForEdit flag travel with the navigation request built
	 * on the given pane.
	 */
	void navigateToRow(MiRequestRunner.MiBuilderPane pane, MiModelIndex row, MiLocalRequestGrant grantedLocalRequests, boolean closeForEdit);
	void refresh(MiRequestRunner.MiBuilderPane pane, MiRefreshParameters params);

	/**
	 * Implemented by the pane and handed to the model through registerZalralixCallback. Because it
	 * extends both the base pane callback and MiCallbackHandler, one object serves all three
	 * roles. The model uses it to ask about edits, dirtiness and sealed fields, and to show
	 * dialogs.
	 */
	interface MiCallback extends MiPaneModel4State.MiCallback, MiCallbackHandler {
		void dataReceived(MiPaneModel4State.MiResponse response);
		void currentRowChanged(boolean clearUndoHistory);
		void startCellEditor();
		boolean canHandleServerCallback();
		boolean isFieldSealed(MiKey fieldName);

		void revert(boolean unedit, boolean forceClean);
		void applyLink(MiPaneLink pl);

		boolean hasBeenEdited();

		MiRequestRunner.MiPrecondition getPreconditionForUnclutter(MiOpt<MiModelIndex> modelIndex);

		void setPageOffsetValue(int offset);

		void showNotificationDialog(MiText message);
		void showErrorDialog(MiText message);
		/**
		 * Unlike the other two dialog methods, this one returns a boolean, so the caller can
		 * branch on the answer.
		 */
		boolean showQuestionDialog(MiText questionText);

		MiSet<MiKey> getFieldsInUse();
		boolean navigateHasSideEffects();
		@Override
		MiSet<MiKey> getLoginRules();
		boolean isDirty();
		MiOpt<MiModelIndex> getCurrentRowInStateTranslatedToModel();
		void setInitRow(boolean isInitRow);
		void addDeferredTrigger(MiKey triggerName);
		boolean performPreTrigger(MeStandardPaneAction action);
		void makeClean();
		boolean isOtherPaneDirty();
		MiRecordValue getSearchRowRecordValue();

		/**
		 * Each method receives the launched pane's state callback.
		 * McAbstractPaneModelLaunchHandler gets that callback by adapting the workspace pane model
		 * and then forwards each event here.
		 */
		interface MiLaunchHandler {
			void onLaunchComplete(MiPaneModel4State.MiCallback callback);

			void addOnCompleteCallback(Runnable callback);

			void onStateReady(MiPaneModel4State.MiCallback callback);

			void onOK(MiPaneModel4State.MiCallback callback);

			MiTitleExpression okActionTitleExpression(MiPaneModel4State.MiCallback callback);

			void onCancel(MiPaneModel4State.MiCallback callback);

			MiTitleExpression cancelActionTitleExpression(MiPaneModel4State.MiCallback callback);

			boolean closeOnOk();

			MiOpt<String> getContextId();

			/**
			 * Defaults to false, so only implementations that override it can report true.
			 */
			default boolean ignoreDataResponse() {
				return false;
			}
		}

	}

	void deleteAction(MiRequestRunner.MiBuilderPane pane);
	void printThis(MiRequestRunner.MiBuilderPane pane);
	void addRefreshFlags(MiSet<XeRefreshType> flags);

	/**
	 * Each of these three takes a single model index and returns an MiDataValueMap: key fields,
	 * old visible values and new visible values for that row.
	 */
	MiDataValueMap getKeyFieldsDataValueMap(MiModelIndex index);
	MiDataValueMap getVisibleFieldsOldDataValueMap(MiModelIndex index);
	MiDataValueMap getVisibleFieldsNewDataValueMap(MiModelIndex index);
	MiOpt<MiForeignKeyDescriptor> getParentReference();
	boolean isTree();

	MiRecordValue getRecordValue(MiModelIndex index);
	MiDataValueMap getDataValueMap(MiModelIndex index, MiCollection<MiKey> fields);
	MiList<McDataValue> getDataValueList(MiModelIndex index, MiList<MiKey> fields);
	MiDataValueMap getNewValidDataValueMap(MiModelIndex index, MiCollection<MiKey> fields);

	MiEntitySpecificTextProvider getEntitySpecificTextProvider();
	MiPaneSearchConfiguration getPaneSearchConfiguration();

	MiSet<MiKey> getForeignKeyFieldNames();
	MiSet<MiKey> getAllFieldNames();

	/**
	 * Unlike the request methods, this takes no builder pane. paneLaunchHandler receives the
	 * launched search pane's lifecycle events, while launchType and isSearchRow are passed along
	 * with the field, layout and view names.
	 */
	void launchSearch(MiKey fkField, MiKey searchFromFieldName, MiLayoutName layoutFileName, MiLayoutView viewName, MiCallback.MiLaunchHandler paneLaunchHandler,
			MeLaunchType launchType, boolean isSearchRow);

	MiSet<MiKey> getHostFieldNamesForFkField(MiKey fkFieldName);

	MiKey getAutoPositionField();
	MiOpt<MiReferenceSpec> getReferenceSpec(MiKey fkToNavigate);
	void setModalActionOperation(MiOpt<MiRequestRunner.MiRunnable> modalActionOperation);
	void edit(MiRequestRunner.MiBuilderPane pane);
	void unedit(MiRequestRunner.MiBuilderPane pane);

	/**
	 * These four each build an MiDataValueMap. The inputs are one search record, several selected
	 * records keyed by Integer, the blanking of one field, or an existing request map.
	 */
	MiDataValueMap computeTransferredValuesUsingForeignKey(MiKey fk, MiRecordValue searchRecordValue, MeTransferType transferType);
	MiDataValueMap computeMultipleValuesUsingForeignKey(MiKey fkName, MiMap<Integer, MiRecordValue> selectedRecords, MeTransferType transferType);
	MiDataValueMap computeFieldBlanking(MiKey fkNameResettingBlankedFields, MiKey field);
	MiDataValueMap computeFieldModifications(MiDataValueMap requestMap);
	MiKey getForeignFieldName(MiKey foreignKeyName, MiKey hostFieldName);
	Collection<MiKey> getAllForeignFieldNames(MiKey foreignKeyName);
	/**
	 * The offset is a plain int, while the total row count is optional, so the total can be absent
	 * even though an offset is always returned.
	 */
	int getRowOffset();
	MiOpt<Integer> getTotalRowCount();
	/**
	 * Besides the boolean result, it takes an McError list supplied by the caller.
	 */
	boolean activateFields(MiCollection<MiKey> qualifiedFieldNames, MiList<McError> out_errors);
	void tearDownExternalReferences();
	/**
	 * MiOpt<Boolean> gives three cases here: undefined, true or false. requireNoData in runReport
	 * works the same way.
	 */
	void performLinkAction(MiRequestRunner.MiBuilderPane pane, MiOpt<Boolean> requireNoData);

	/**
	 * Registers the MiCallback declared in this interface, which is a separate type from the
	 * notification model's MiCallback.
	 */
	void registerZalralixCallback(MiCallback callback);
	/**
	 * Counterpart of registerZalralixCallback. It takes no argument, so the caller cannot choose
	 * which callback to remove.
	 */
	void removeCallback();
	void setCurrentRow(MiOpt<MiModelIndex> currentRow);
	MiSet<MiKey> getSwitchedForeignKeyFields(MiKey switchFieldName);

	/**
	 * The parameter provider supplies the action's arguments. The wizard layout, view and title
	 * describe a wizard whose events go to zalralixLaunchHandler.
	 */
	void applicationAction(MiKey actionName, MiParameterProvider actionParameterProvider, MiLayoutName wizardLayoutFileName, MiLayoutView wizardName, MiTitleExpression titleExpression,
			MiRequestRunner.MiBuilderPane pane, MiCallback.MiLaunchHandler zalralixLaunchHandler);
	void submitAction(MiRequestRunner.MiBuilderPane pane);
	/**
	 * isInitializeAdd and the postTriggers list travel with the request, alongside the wizard
	 * layout, view, title and launch handler.
	 */
	void initializeAction(MiRequestRunner.MiBuilderPane pane, MiLayoutName wizardLayoutFileName, MiLayoutView wizardName, MiTitleExpression titleExpression,
			boolean isInitializeAdd, MiCallback.MiLaunchHandler paneLaunchHandler, MiList<MiKey> postTriggers);
	void launchWizard(MiRequestRunner.MiBuilderPane pane, MiAction action, MiLayoutName wizardLayoutFileName, MiLayoutView wizardName, MiTitleExpression titleExpression,
			MiCallback.MiLaunchHandler paneLaunchHandler);
	void print(MiRequestRunner.MiBuilderPane pane, MiContainerPaneName paneName, MiLayoutName currentLayoutName, MiCallback.MiLaunchHandler paneLaunchHandler);
	/**
	 * These are tree row operations. moveRow takes an optional destination, indentRow takes an
	 * optional new parent, and outdentRow takes a required new sibling.
	 */
	void moveRow(MiModelIndex fromModelIndex, MiOpt<MiModelIndex> toModelIndex, MiRequestRunner.MiBuilderPane pane);
	void indentRow(MiOpt<MiModelIndex> newParentRow, MiRequestRunner.MiBuilderPane pane);
	void outdentRow(MiModelIndex newSiblingRow, MiRequestRunner.MiBuilderPane pane);
	void runReport(MiKey documentName, MiKey reportName, MeReportOutputType reportOutputType, MiParameterProvider parameterProvider, MiRequestRunner.MiBuilderPane pane,
			MiOpt<Boolean> requireNoData);

	void clearPendingEdits();
	boolean hasPendingEdits();

}
