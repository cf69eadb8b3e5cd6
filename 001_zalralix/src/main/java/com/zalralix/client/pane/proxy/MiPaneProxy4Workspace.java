/*
 * Workspace-side contract of a pane proxy. It defines the pane requests, pane descriptors and data
 * partitions that the model-side factories return wrapped. It also lets the workspace query
 * wrapped requests and register pane spec responses. Optional values throughout are MiOpt rather
 * than null-returning getters.
 */
package com.zalralix.client.pane.proxy;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.common.request.MiRequest;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

import jaxb.mwsl.structure.XeComponentType;

public interface MiPaneProxy4Workspace {

	/**
	 * Each partition offers three ways to fetch: a plain command, an optimized command, and a
	 * reuse-existing-data context.
	 */
	public interface MiDataPartition {

		MiIdentifier getId();

		MiDataFetchCommandDescriptor getCommandDescriptor();

		MiDataFetchCommandDescriptor getOptimizedCommandDescriptor();

		MiDataFetchCommandDescriptor.MiReuseExistingDataContext getReuseCommandDescriptor();

		Collection<MiFocusStrategy> getFocusStrategies();

		MiOpt<MiRestriction> getPreviousRestriction();

		MiOpt<MiRestoreData> getReadRestoreData();
	}

	/**
	 * The primary partition id is optional, so a list may name no primary partition.
	 */
	public interface MiDataPartitionList {

		Iterable<MiDataPartition> partitions();

		MiOpt<MiIdentifier> getPrimaryDataPartitionId();
	}

	/**
	 * Declares no methods, so it serves only as a type.
	 */
	public interface MiDynamicPaneDescriptor {
	}

	/**
	 * Exposes restrictions, key fields, the side-effect flag and login rules; restrictions alone
	 * are optional.
	 */
	public interface MiPaneDescriptor {
		MiOpt<MiQuery> getRestrictions();

		MiFieldList getKeyFields();

		boolean readImpliesSideEffects();

		MiSet<MiKey> getLoginRules();
	}

	/**
	 * Extends the generic MiRequest with pane-specific values; getRowNumber and
	 * getSecondaryRowNumber are plain ints, whereas getNavigateRow is optional.
	 */
	public interface MiPaneRequest extends MiRequest {

		MeRequestType getRequestType();


		MiContainerPaneName getPaneName();

		MiIdentifier getRequestId();


		MiOpt<MiList<MiDataProvider>> getDataProviders();

		boolean actionImpliesSideEffects();

		boolean outdateDataForAllPanes();

		// Pane
		XeComponentType getPaneType();

		// Pane
		MiOpt<MiPluginId> getPluginId();

		// Pane
		MiLayoutName getLayoutFileName();

		// Pane
		boolean keepFocusOnRecord();

		// Pane
		MiOpt<MiKey> getActionName();

		// Pane
		MiParameters getActionParameters();

		// Pane
		MiOpt<MiRestriction> getRestriction();

		// Pane
		MiOpt<MiRestoreData> getRestoreData();

		// Pane
		MiOpt<MiRecordValue> getRecordValue();

		// Pane
		int getRowNumber();

		// Pane
		int getSecondaryRowNumber();

		// Pane
		MiOpt<MiForeignKeyDescriptor> getFkDescriptor();

		// Pane
		MiKey getDocumentName();

		// Pane
		MiKey getReportName();

		// Pane
		MeReportOutputType getReportOutputType();

		// Pane
		MiOpt<Integer> getNavigateRow();
	}

	public MiWrap<MiPaneProxy4Model> getPaneProxy4Model();

	/**
	 * These queries take the request in its wrapped form, matching what the model-side request
	 * factory returns.
	 */
	public MeRequestType getRequestType(MiWrap<MiPaneRequest> request);

	public boolean actionImpliesSideEffects(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	public boolean outdateDataForAllPanes(MiWrap<MiPaneProxy4Workspace.MiPaneRequest> request);

	/**
	 * Registers pane spec responses together with the named dialog file layouts and the layout
	 * cache passed alongside them.
	 */
	public void registerResponse(Iterable<MiPaneSpecResponse> paneSpecResponses, MiIncludeLayouts.MiNameMap namedDialogFileLayouts, MiResourceCache layoutCache);

}
