/*
 * Plugs notification panes into the pane-state plugin mechanism: each createPaneState call returns
 * a new McPaneStateNotification built from the name, model and callback. The title is the layout's
 * view title for the filter pane kind and falls back to the pane model's title. Such panes never
 * offer a restriction and have no login rule.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateCell;
import com.zalralix.client.pane.state.MiPaneStatePluginFactory;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.McMdml;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

public class McNotificationPaneStatePluginFactory implements MiPaneStatePluginFactory {

	@Override
	public MiPaneStateCell createPaneState(final MiKey name, final MiPaneModel4State paneModel, final MiLayoutView layoutView, final MiPaneState4Workspace.MiCallBack callback) {
		return new McPaneStateNotification(name, paneModel, callback);
	}


	@Override
	public MiText getTitle(final MiPaneModel4State paneModel, final MiLayoutView layoutView) {

		final MiOpt<MiDialogLayout> layout = paneModel.getLayout();
		// The filter pane kind is used to look up the view title even though this factory builds
		// notification panes.
		MiText title = McMdml.getViewTitle(layout, layoutView.getViewName(), McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER);

		// When no view title is defined for this view name, the pane model's own title is returned
		// instead.
		if (!title.isDefined()) {
			title = paneModel.getTitle();
		}

		return title;
	}


	@Override
	public boolean mayOfferRestriction(final MiPaneModel4State generalPaneModel, final MiLayoutView layoutView) {
		return false;
	}


	/**
	 * A notification pane has no login rule at all
	 */
	@Override
	public boolean hasLoginRule(final MiPaneModel4State generalPaneModel, final MiLayoutView layoutView) {
		return false;
	}

}
