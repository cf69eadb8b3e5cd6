/*
 * Creates card pane states and their layouts. createPaneState builds an McPaneStateCard, and
 * buildLayout turns the layout view into an MDML layout for the CARD pane kind, parses it,
 * resolves the element tree and pairs it with the references collected from the parsed tree.
 * getPaneType reports the same CARD kind that buildLayout uses for its layout context.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.MiMdmlLayout;
import com.zalralix.client.pane.state.local.mdml.MiMdmlLayoutAst;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.McLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.MiKey;

/**
 * Plug-in factory for creating card pane states
 */
public class McCardPaneStatePluginFactory extends McAbstractPaneStatePluginFactory {

	@Override
	protected McPaneStateZalralix createPaneState(MiKey paneName, MiPaneState4Workspace.MiCallBack callBack, MiZalralixPaneModel4State paneModel) {
		return new McPaneStateCard(paneName, paneModel, callBack);
	}

	@Override
	protected MiMdmlBuildLayoutResult buildLayout(McPaneStateZalralix paneState, MiLayoutView layoutView) {
		// The context binds the view, the CARD kind and the pane state together; the builder works
		// only from this context.
		final MiLayoutContext<MiView.MiForm> layoutContext = McLayoutContext.create(layoutView, McMdmlLayoutBuilder.MeMdmlPaneKind.CARD, paneState);
		final MiMdmlLayout<MiView.MiForm> layout = McMdmlLayoutBuilder.build(layoutContext);

		final MiMdmlLayoutAst<MiView.MiForm> layoutAst = layout.parse();
		// The element tree and the references both come from the same parsed AST, so the result
		// describes a single layout.
		final MiZalralixPaneState4Gui.MiBasicElementLayout elementTree = layoutAst.resolve(false);

		final MiPaneReferences references = layoutAst.getReferences();

		return McMdmlBuildLayoutResult.create(elementTree, references);
	}

	@Override
	protected McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType() {
		return McMdmlLayoutBuilder.MeMdmlPaneKind.CARD;
	}

}
