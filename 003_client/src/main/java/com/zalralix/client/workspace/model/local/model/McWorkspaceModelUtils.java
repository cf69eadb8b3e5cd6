/*
 * Chooses how much data a workspace pane must re-fetch after a request, as one of no refresh,
 * local refresh, full refresh, or a refresh that takes in a newly added record.
 * resolveOptimizationVariant is the entry point: it sends the pane to a rule by its type and then
 * applies two overrides for the whole workspace. The rule for table and card panes is
 * resolveOptimizationVariantForDialogPane, and filter and search panes have their own rule. Each
 * rule looks at whether the pane is the originating pane, below it, or elsewhere, and at what the
 * request properties say about refresh and side effects.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model.MiRequestProperties;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mwsl.structure.XeComponentType;

public abstract class McWorkspaceModelUtils {

	private McWorkspaceModelUtils() { /* util class */ }

	/**
	 * Filter and search rule: a refresh action on the originating pane, or a refresh action or
	 * side effect seen from below, leads to a full refresh; panes above or beside the origin get
	 * at most a local refresh.
	 */
	static MeDataFetchOptimizationVariant resolveOptimizationVariantForFilterPane(
			final MiWorkspacePane workspacePane,
			final MiIdentifier originatingRequestPaneId,
			final boolean targetPaneIsBelowRequestPane,
			final boolean consumesAddedRecord,
			final MiRequestProperties requestProperties,
			final boolean readImpliesSideEffects) {
		final boolean isPaneInInitMode = workspacePane.isPaneInInitMode();
		if (consumesAddedRecord && requestProperties.isCreateAction()) {
			return MeDataFetchOptimizationVariant.ADDED_RECORD_REFRESH;
		}
		// The origin check comes after the added-record check, so a create action consumed by the
		// originating pane still yields ADDED_RECORD_REFRESH.
		if (originatingRequestPaneId.equalsTS(workspacePane.getId())) {
			// originating pane (table, filter, card)
			if (!requestProperties.isRefreshAction(isPaneInInitMode)) {
				return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
			}
			// fall through to full refresh
		} else if (!targetPaneIsBelowRequestPane) {
			// above or sibling
			if (requestProperties.actionImpliesSideeffects(readImpliesSideEffects)) {
				return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
			}
			return MeDataFetchOptimizationVariant.NO_REFRESH;
		} else {
			// below
			if (requestProperties.actionImpliesSideeffects(readImpliesSideEffects) || requestProperties.isRefreshAction(isPaneInInitMode)) {
				// fall through to full refresh
			} else {
				return MeDataFetchOptimizationVariant.NO_REFRESH;
			}
		}
		return MeDataFetchOptimizationVariant.FULL_REFRESH;
	}

	/**
	 * Pane types that no case names keep the FULL_REFRESH default and are only changed by the two
	 * overrides below.
	 */
	static MeDataFetchOptimizationVariant resolveOptimizationVariant(
			final MiRequestProperties requestProperties,
			final MiWorkspacePane workspacePane,
			final MiIdentifier originatingRequestPaneId,
			final boolean targetPaneIsBelowRequestPane,
			final boolean targetPaneIsImmediateParentOfBoundRequestingPane,
			final boolean readImpliesSideEffects,
			final MiSet<XeRefreshType> refreshFlags) {
		final XeComponentType paneType = workspacePane.getFrameworkData().getPaneType();
		MeDataFetchOptimizationVariant optimizationVariant = MeDataFetchOptimizationVariant.FULL_REFRESH;

		switch (paneType) {
		case TABLE:
			// For tables and filters, consumesAddedRecord is true when the pane is the immediate
			// parent of the bound requesting pane or is the originating pane itself.
			optimizationVariant = resolveOptimizationVariantForTablePane(workspacePane, originatingRequestPaneId, targetPaneIsBelowRequestPane,
					targetPaneIsImmediateParentOfBoundRequestingPane || workspacePane.getId().equalsTS(originatingRequestPaneId),
					requestProperties, readImpliesSideEffects);
			break;
		case CARD: // fall through
		case PRINT_CARD: // fall through
		case HIDDEN: // fall through
		case WIZARD:
			// Card-like panes pass false for consumesAddedRecord, so they never get
			// ADDED_RECORD_REFRESH.
			optimizationVariant = resolveOptimizationVariantForCardPane(workspacePane, originatingRequestPaneId, targetPaneIsBelowRequestPane, requestProperties,
					readImpliesSideEffects);
			break;
		case FILTER: // fall through
		case SEARCH:
			optimizationVariant = resolveOptimizationVariantForFilterPane(workspacePane, originatingRequestPaneId, targetPaneIsBelowRequestPane,
					targetPaneIsImmediateParentOfBoundRequestingPane || workspacePane.getId().equalsTS(originatingRequestPaneId),
					requestProperties, readImpliesSideEffects);
			break;
		default:
			break;
		}
		// A WORKSPACE refresh flag raises LOCAL_REFRESH or NO_REFRESH to FULL_REFRESH, and leaves
		// ADDED_RECORD_REFRESH as it is.
		if (refreshFlags.containsTS(XeRefreshType.WORKSPACE)) {
			if (optimizationVariant == MeDataFetchOptimizationVariant.LOCAL_REFRESH || optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
				optimizationVariant = MeDataFetchOptimizationVariant.FULL_REFRESH;
			}
		}
		// Runs after the flag check, so it only sees a NO_REFRESH that survived it. For example,
		// an outdated FILTER pane above the origin with no side effects goes from NO_REFRESH to
		// LOCAL_REFRESH. A SEARCH pane in the same case goes to FULL_REFRESH, because only FILTER
		// is tested here.
		if (workspacePane.isDataOutdated() && optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
			if (paneType == XeComponentType.FILTER) {
				optimizationVariant = MeDataFetchOptimizationVariant.LOCAL_REFRESH;
			} else {
				optimizationVariant = MeDataFetchOptimizationVariant.FULL_REFRESH;
			}
		}
		return optimizationVariant;
	}

	/**
	 * Table and card rule: on the originating pane, a non-refresh action gives a local refresh if
	 * it has side effects or initializes a row, and otherwise gives no refresh.
	 */
	static MeDataFetchOptimizationVariant resolveOptimizationVariantForDialogPane(
			final MiWorkspacePane workspacePane,
			final MiIdentifier originatingRequestPaneId,
			final boolean targetPaneIsBelowRequestPane,
			final boolean consumesAddedRecord,
			final MiRequestProperties requestProperties,
			final boolean readImpliesSideEffects) {
		final boolean isPaneInInitMode = workspacePane.isPaneInInitMode();
		if (consumesAddedRecord && requestProperties.isCreateAction()) {
			return MeDataFetchOptimizationVariant.ADDED_RECORD_REFRESH;
		}
		if (originatingRequestPaneId.equalsTS(workspacePane.getId())) {
			// originating pane (table, filter, card)
			if (!requestProperties.isRefreshAction(isPaneInInitMode)) {
				if (requestProperties.actionImpliesSideeffects(readImpliesSideEffects)) {
					return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
				}
				if (requestProperties.isInitializeRowAction()) {
					return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
				}
				return MeDataFetchOptimizationVariant.NO_REFRESH;
			}
			return MeDataFetchOptimizationVariant.FULL_REFRESH;
		} else if (targetPaneIsBelowRequestPane) {
			if (requestProperties.isRefreshAction(isPaneInInitMode)) {
				return MeDataFetchOptimizationVariant.FULL_REFRESH;
			} else if (requestProperties.actionImpliesSideeffects(readImpliesSideEffects)) {
				return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
			} else {
				return MeDataFetchOptimizationVariant.NO_REFRESH;
			}
		} else if (requestProperties.actionImpliesSideeffects(readImpliesSideEffects)) {
			return MeDataFetchOptimizationVariant.LOCAL_REFRESH;
		} else {
			return MeDataFetchOptimizationVariant.NO_REFRESH;
		}
	}

	/**
	 * The third argument is passed on as targetPaneIsBelowRequestPane.
	 */
	static MeDataFetchOptimizationVariant resolveOptimizationVariantForCardPane(
			final MiWorkspacePane workspacePane,
			final MiIdentifier originatingRequestPaneId,
			final boolean targetIsParentOfOriginatingRequest,
			final MiRequestProperties requestProperties,
			final boolean readImpliesSideEffects) {
		return resolveOptimizationVariantForDialogPane(workspacePane,
				originatingRequestPaneId,
				targetIsParentOfOriginatingRequest,
				false,
				requestProperties,
				readImpliesSideEffects);
	}

	static MeDataFetchOptimizationVariant resolveOptimizationVariantForTablePane(
			final MiWorkspacePane workspacePane,
			final MiIdentifier originatingRequestPaneId,
			final boolean targetIsParentOfOriginatingRequest,
			final boolean consumesAddedRecord,
			final MiRequestProperties requestProperties, final boolean readImpliesSideEffects) {
		return resolveOptimizationVariantForDialogPane(workspacePane,
				originatingRequestPaneId,
				targetIsParentOfOriginatingRequest,
				consumesAddedRecord,
				requestProperties,
				readImpliesSideEffects);
	}
}
