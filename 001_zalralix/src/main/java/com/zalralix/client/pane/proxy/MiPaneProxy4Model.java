/*
 * Model-side contract of a pane proxy, through which the model builds pane requests and inspects
 * them without touching their concrete types. A cache looks up dialog specs and layouts by pane
 * name. A request factory creates card, table, report, action, dialog and foreign-key requests,
 * and a partitions builder gathers data partitions for the workspace. Results come back as MiWrap
 * of the workspace-side types in MiPaneProxy4Workspace, and the query methods at the end take
 * those same wrapped requests back to read their kind, row numbers or focus setting.
 */
package com.zalralix.client.pane.proxy;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

import jaxb.mwsl.structure.XeComponentType;

public interface MiPaneProxy4Model {

	public interface MiCache {

		/**
		 * Both lookups return MiOpt, so callers must handle a pane or layout name that yields
		 * nothing.
		 */
		MiOpt<MiContainerSpec> getDialogSpec(MiContainerPaneName paneName);

		MiOpt<MiDialogLayout> getDialogLayout(MiContainerPaneName paneName, MiKey layoutName);
	}

	public interface MiRequestFactory {

		/**
		 * The four arguments match the four getters on MiPaneDescriptor; restrictions are passed
		 * in directly here but read back there as MiOpt.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> createPaneDescriptor(MiQuery restrictions, MiFieldList keyFieldNames, boolean readImpliesSideEffects, MiSet<MiKey> loginRules);

		MiForeignKeyDescriptor.MiFieldMap createForeignKeyFieldMap();

		/**
		 * Gives an empty builder; partitions are added with addDataPartition and handed over
		 * through getWrappedForWorkspace.
		 */
		MiDataPartitions createEmptyDataPartitionsDescriptor();

		/**
		 * Every request method below takes the target pane name and a caller-supplied request id,
		 * the same two values MiPaneRequest exposes.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createInitializeCardBeforeCreateRequest(MiContainerPaneName paneName, MiIdentifier requestId);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createCardNavigateToKeyRequest(MiContainerPaneName paneName, MiIdentifier requestId, MiRecordValue recordValue);

		/**
		 * Unlike the card variant, table navigation also carries restore data, the row number, and
		 * whether focus stays on the record.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createCardTableNavigateToKeyRequest(MiContainerPaneName paneName,
				MiIdentifier requestId, MiRecordValue recordValue, MiRestoreData restoreData, int rowNumber, boolean keepFocus);

		/**
		 * The restriction is optional here, while card delete and update and all the table
		 * operations below require one.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createRefreshRequest(MiContainerPaneName paneName, MiIdentifier requestId, boolean keepFocus, MiOpt<MiRestriction> restriction);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createCardDeleteRequest(MiContainerPaneName paneName, MiIdentifier requestId, MiRestriction restriction);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createCardUpdateRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRecordValue recordValue, MiRestriction restriction);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createTableUpdateRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRecordValue recordValue, MiRestriction restriction, int rowNumber, MiOpt<Integer> optSecondaryNumber);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createTableDeleteRequest(MiContainerPaneName paneName, MiIdentifier requestId, MiRestriction restriction, int rowNumber);

		/**
		 * The row number is optional when initializing a table before create, but it is required
		 * for table update and delete.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createInitializeTableBeforeCreateRequest(MiContainerPaneName paneName,
				MiIdentifier requestId, MiRestriction restriction, MiOpt<Integer> rowNumber);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createTableMoveRowRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRestriction restriction, int rowIndex, MeRequestType requestType, MiOpt<Integer> targetIndex);

		/**
		 * Indent takes an optional new parent row, whereas outdent below requires the new sibling
		 * row.
		 */
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createTableIndentRowRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRestriction restriction, int rowNumber, MiOpt<Integer> newParentRow);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createTableOutdentRowRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRestriction restriction, int rowNumber, int newSiblingRow);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createNewRecordRequest(MiContainerPaneName paneName, MiIdentifier requestId,
				MiRecordValue recordValue, MiRestriction restriction, MiOpt<Integer> optRowNumber);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createPrintThisRequest(MiContainerPaneName paneName, MiIdentifier requestId, MiRestriction restriction);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createRunReportRequest(MiContainerPaneName paneName,
				MiIdentifier requestId,
				MiRestriction restriction,
				MiKey documentName,
				MiKey reportName,
				MeReportOutputType outputType,
				MiParameters parameters);

		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createActionRequest(MiContainerPaneName paneName, MiIdentifier requestId, MiRestriction restriction, MiKey actionName, MiParameters parameters);

		// Create any pane/dialog based on layout file and type
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createAdditionalPaneRequest(
				XeComponentType dialogType,
				MiPluginId dialogPlugInId,
				MiContainerPaneName owningPaneName,
				MiLayoutName layoutFileName);

		// Open the foreign key list of values for this pane/dialog based on layout file and type
		MiWrap<MiPaneProxy4Workspace.MiPaneRequest> createForeignKeyRequest(
				XeComponentType dialogType,
				MiPluginId dialogPlugInID,
				MiForeignKeyDescriptor fkDescriptor,
				MiLayoutName dialogLayoutName,
				MiDataProvider dataProvider);

	}

	/**
	 * Collects data partitions one call at a time before they are handed to the workspace as a
	 * single wrapped list.
	 */
	public interface MiDataPartitions {

		/**
		 * Restore data is optional for each partition; focus strategies come as a collection
		 * alongside the keepFocus flag.
		 */
		void addDataPartition(
				MiIdentifier dataPartitionID,
				MiDataProvider dataProvider,
				MiFieldList fieldNames,
				MiOpt<MiRestoreData> optRestoreData,
				boolean isPrimary,
				MeDataFetchOptimizationVariant optimizedVariant,
				Collection<MiFocusStrategy> focusStrategies,
				boolean keepFocus);

		MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getWrappedForWorkspace();
	}

	MiCache getCache();

	MiRequestFactory getRequestFactory();

	MiFocusStrategyFactory getFocusStrategyFactory();

	MiWrap<MiFieldProxy4Model> getFieldProxy4Model();

	/**
	 * These queries take a wrapped request built by the factory above and report its kind or
	 * settings, so callers need not unwrap it.
	 */
	boolean keepFocusOnRecord(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	boolean isDeleteRowRequestType(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	boolean isRefreshRequestType(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	boolean isCreateRequestType(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	boolean isUpdateRowRequestType(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	/**
	 * The row number is a plain int here, while getNavigateRow below returns MiOpt, so a request
	 * can carry no navigate row.
	 */
	int getRowNumber(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	/**
	 * Builds a popup list value from data providers keyed by identifier, the popup value and the
	 * foreign key descriptor; the result is optional.
	 */
	MiOpt<MiPaneDataValue> createPopupListDataResponseValue(MiMap<MiIdentifier, MiDataProvider> dataProviders, McPopupDataValue popupValue, MiForeignKeyDescriptor fkDescriptor);

	MiOpt<Integer> getNavigateRow(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

}
