/*
 * Declares a factory for pane models provided by plugins. Besides creating a model, it answers
 * title, foreign-key dynamism and dialog layout queries directly from the container pane name and
 * the optional spec response.
 */
package com.zalralix.client.pane.model;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

public interface MiPaneModelPluginFactory {

	/**
	 * Unlike MiPaneModelFactory, this takes no framework data and receives the proxy unwrapped.
	 */
	public abstract MiPaneModel4Workspace createPaneModel(
		MiContainerPaneName containerPaneName,
		MiOpt<MiPaneModel4Workspace.MiSpecResponse> specResponse,
		MiPaneProxy4Model paneProxy4Model,
		MiPaneModel4Workspace.MiCallback callback,
		MiOpt<MiList<MiDataProvider>> dataProviders);

	/**
	 * These queries mirror getTitle, isForeignKeyDynamic and getLayout on the model interfaces,
	 * but they can be answered without a created model instance.
	 */
	public abstract MiText getTitle(
		MiContainerPaneName containerPaneName,
		MiOpt<MiPaneModel4Workspace.MiSpecResponse> specResponse);

	public abstract boolean isForeignKeyDynamic(
		MiContainerPaneName containerPaneName,
		MiOpt<MiPaneModel4Workspace.MiSpecResponse> specResponse,
		MiKey name);

	public abstract MiOpt<MiDialogLayout> getDialogLayout(
		MiContainerPaneName containerPaneName,
		MiOpt<MiPaneModel4Workspace.MiSpecResponse> specResponse);

}
