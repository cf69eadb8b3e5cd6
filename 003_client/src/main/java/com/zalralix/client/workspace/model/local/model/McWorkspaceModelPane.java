/*
 * Static factories that build workspace pane models and the connections between them. Each pane
 * factory constructs one concrete pane model and immediately calls complete with the optional data
 * providers and the unwrapped spec response. It then returns the completed pane, so callers never
 * get a pane that has not been completed. Connection factories only instantiate the matching
 * connection class with the given keys and dynamic flag.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.workspace.model.local.model.connection.McForeignKeyConnection;
import com.zalralix.client.workspace.model.local.model.connection.McMountConnection;
import com.zalralix.client.workspace.model.local.model.connection.McRestrictionConnection;
import com.zalralix.client.workspace.model.local.model.connection.McTransparentConnection;
import com.zalralix.client.workspace.model.local.model.connection.McWithConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.tree.McCardWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McEmptyWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McFilterWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McHiddenComponentModel;
import com.zalralix.client.workspace.model.local.model.tree.McTableWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McWorkspacePaneModel;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;

/**
 * Abstract and holding only static methods, so it cannot be instantiated directly and serves
 * purely as a set of factory entry points.
 */
public abstract class McWorkspaceModelPane {

	/***********************************************************
	 * WorkspacePane Factory methods
	 ***********************************************************/

	public static MiWorkspaceModel.MiWorkspacePane createTableComponent(final MiWorkspaceModel workspaceModel,
			final MiOpt<MiList<MiDataProvider>> dataProviders,
			final MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiWorkspaceSemantics.MiComponentAttributes attributes) {
		// The construct-then-complete order matters: complete receives the data providers and spec
		// response after the pane exists with its attributes, and a new pane kind should follow
		// the same two steps.
		final MiWorkspaceModel.MiWorkspacePane workspacePaneModel = new McTableWorkspacePaneModel(workspaceModel, attributes);
		workspacePaneModel.complete(dataProviders, paneSpecResponse.unwrap());
		return workspacePaneModel;
	}

	public static MiWorkspaceModel.MiWorkspacePane createCardComponent(final MiWorkspaceModel workspaceModel,
			final MiOpt<MiList<MiDataProvider>> dataProviders,
			final MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiWorkspaceSemantics.MiComponentAttributes attributes) {
		final MiWorkspaceModel.MiWorkspacePane workspacePaneModel = new McCardWorkspacePaneModel(workspaceModel, attributes);
		workspacePaneModel.complete(dataProviders, paneSpecResponse.unwrap());
		return workspacePaneModel;
	}

	public static MiWorkspaceModel.MiWorkspacePane createFilterComponent(final MiWorkspaceModel workspaceModel,
			final MiOpt<MiList<MiDataProvider>> dataProviders,
			final MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiWorkspaceSemantics.MiComponentAttributes attributes) {
		// The local variable is typed as the concrete base McWorkspacePaneModel rather than the
		// interface, but complete is called the same way and the result is returned as the
		// interface type.
		final McWorkspacePaneModel workspacePaneModel = new McFilterWorkspacePaneModel(workspaceModel, attributes);
		workspacePaneModel.complete(dataProviders, paneSpecResponse.unwrap());
		return workspacePaneModel;
	}

	public static MiWorkspaceModel.MiWorkspacePane createEmptyComponent(final MiWorkspaceModel workspaceModel,
			final MiOpt<MiList<MiDataProvider>> dataProviders,
			final MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiWorkspaceSemantics.MiComponentAttributes attributes,
			final boolean hidden) {
		// Only the empty pane takes the hidden flag; createHiddenComponent instead builds a
		// separate McHiddenComponentModel class.
		final McWorkspacePaneModel workspacePaneModel = new McEmptyWorkspacePaneModel(workspaceModel, attributes, hidden);
		workspacePaneModel.complete(dataProviders, paneSpecResponse.unwrap());
		return workspacePaneModel;
	}

	public static MiWorkspaceModel.MiWorkspacePane createHiddenComponent(final MiWorkspaceModel workspaceModel,
			final MiOpt<MiList<MiDataProvider>> dataProviders,
			final MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse,
			final MiWorkspaceSemantics.MiComponentAttributes attributes) {
		final MiWorkspaceModel.MiWorkspacePane workspacePaneModel = new McHiddenComponentModel(workspaceModel, attributes);
		workspacePaneModel.complete(dataProviders, paneSpecResponse.unwrap());
		return workspacePaneModel;
	}

	/***********************************************************
	 * General Factory methods
	 ***********************************************************/

	public static MiConnection createFixConnection() {
		// The factory named for fix connections returns a McMountConnection.
		return new McMountConnection();
	}

	public static MiConnection createTransparentConnection() {
		return new McTransparentConnection();
	}

	public static MiConnection createWithConnection() {
		return new McWithConnection();
	}

	/***********************************************************
	 * Connection Factory methods
	 ***********************************************************/

	public static MiConnection createRestrictionConnection(final MiKey name, final MiKey foreignKey, final boolean isDynamic, final MiKey reversedForeignKey) {
		// Parameter and constructor order differ: the caller passes (name, foreignKey, isDynamic,
		// reversedForeignKey), but the constructor receives (name, foreignKey, reversedForeignKey,
		// isDynamic), so keep this mapping when editing either side.
		return new McRestrictionConnection(name, foreignKey, reversedForeignKey, isDynamic);
	}

	/**
	 * Unlike the restriction connection, a foreign-key connection carries no reversed key.
	 */
	public static MiConnection createForeignKeyConnection(final MiKey name, final MiKey foreignKey, final boolean isDynamic) {
		return new McForeignKeyConnection(name, foreignKey, isDynamic);
	}

}
