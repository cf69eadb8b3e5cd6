/*
 * Builds a Zalralix pane state from a generic pane model. The model is adapted to the Zalralix
 * pane model, and the subclass creates the concrete state. The subclass's layout result is then
 * applied, the state is registered as the model's callback, and its data is pushed to the GUI.
 * Subclasses supply the pane kind, the state instance and the layout build. The pane kind also
 * decides the view title lookup, the login-rule check and whether a restriction may be offered.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.MiPaneStateCell;
import com.zalralix.client.pane.state.MiPaneStatePluginFactory;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.McMdml;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

public abstract class McAbstractPaneStatePluginFactory implements MiPaneStatePluginFactory {

	/**
	 * The state is registered with the model only after its layout was applied. A failing layout
	 * throws out of initializeLayout before that line, so the model never gets a callback to a
	 * state that was just disposed.
	 */
	public MiPaneStateCell createPaneState(
		MiKey paneName,
		MiPaneModel4State generalPaneModel,
		MiLayoutView layoutView,
		MiPaneState4Workspace.MiCallBack callBack) {
		MiZalralixPaneModel4State paneModel = adaptToZalralixPaneModel(generalPaneModel);
		McPaneStateZalralix paneState = createPaneState(paneName, callBack, paneModel);
		initializeLayout(layoutView, paneState);
		paneModel.registerZalralixCallback(paneState);
		paneState.refreshDataInGui();
		return paneState;
	}

	private void initializeLayout(MiLayoutView layoutView, McPaneStateZalralix paneState) {
		// Any runtime exception or error while building or applying the layout disposes the partly
		// initialised pane state and then rethrows, so the caller still sees the original failure.
		try {
			MiMdmlBuildLayoutResult buildResult = buildLayout(paneState, layoutView);
			paneState.setLayoutDescription(buildResult.getElementTree());
			paneState.setReferences(buildResult.getReferences());
			paneState.reEvaluateLayout();
		} catch (RuntimeException e) {
			paneState.dispose();
			throw e;
		} catch (Error e) {
			paneState.dispose();
			throw e;
		}
	}

	private MiZalralixPaneModel4State adaptToZalralixPaneModel(MiPaneModel4State generalPaneModel) {
		// The adapter returns an option. Anything that cannot be adapted ends in the error below
		// instead of a fallback.
		MiOpt<MiZalralixPaneModel4State> paneModelPtr = McTypeSafeAdapter.getAdapter(MiZalralixPaneModel4State.class, generalPaneModel);
		if(paneModelPtr.isDefined()) {
			return paneModelPtr.get();
		} else {
			// Only pane models that adapt to a Zalralix pane model are supported; anything else is
			// a hard error.
			throw McError.create("Pane model does not adapt to a Zalralix pane: " + generalPaneModel);
		}
	}

	protected abstract McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType();

	protected abstract McPaneStateZalralix createPaneState(MiKey paneName, MiPaneState4Workspace.MiCallBack callBack, MiZalralixPaneModel4State paneModel);

	protected abstract MiMdmlBuildLayoutResult buildLayout(McPaneStateZalralix paneState, MiLayoutView layoutView);

	public MiText getTitle(MiPaneModel4State paneModel, MiLayoutView layoutView) {
		final MiOpt<MiDialogLayout> layout = paneModel.getLayout();
		final MiText viewTitle = McMdml.getViewTitle(layout, layoutView.getViewName(), getPaneType());
		// The view title from the dialog layout, looked up by view name and pane kind, is passed
		// first to getPrioritized, with the pane model's own title as the second candidate.
		return McText.getPrioritized(
			viewTitle,
			paneModel.getTitle());
	}

	public boolean mayOfferRestriction(MiPaneModel4State generalPaneModel, MiLayoutView layoutView) {
		// Only filter panes may offer a restriction. The pane model and layout view arguments are
		// not consulted.
		if(getPaneType() == McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER) {
			return true;
		}
		return false;
	}

	public boolean hasLoginRule(MiPaneModel4State paneModel, MiLayoutView layoutView) {
		final MiOpt<MiDialogLayout> layout = paneModel.getLayout();
		// The login-rule lookup uses the same layout, view name and pane kind as the title lookup.
		return McMdml.hasLoginRule(layout, layoutView.getViewName(), getPaneType());
	}

}
