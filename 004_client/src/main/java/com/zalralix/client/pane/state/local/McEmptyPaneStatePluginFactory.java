/*
 * Plugin factory for empty panes. createPaneState builds a McPaneStateEmpty, and buildLayout turns
 * the layout view into an element tree plus references. The layout goes through the MDML steps in
 * order: context, build, parse, then resolve. The references are taken from the same parsed tree
 * as the element tree.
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

@SuppressWarnings("PMD.LawOfDemeter")
public class McEmptyPaneStatePluginFactory extends McAbstractPaneStatePluginFactory {

	@Override
	protected McPaneStateZalralix createPaneState(final MiKey paneName, final MiPaneState4Workspace.MiCallBack callBack, final MiZalralixPaneModel4State paneModel) {
		return new McPaneStateEmpty(paneName, paneModel, callBack);
	}

	@Override
	protected MiMdmlBuildLayoutResult buildLayout(final McPaneStateZalralix paneState, final MiLayoutView layoutView) {

		// The layout context is built with the CARD pane kind and receives the pane state.
		MiLayoutContext<MiView.MiForm> layoutContext = McLayoutContext.create(layoutView, McMdmlLayoutBuilder.MeMdmlPaneKind.CARD, paneState);
		MiMdmlLayout<MiView.MiForm> layout = McMdmlLayoutBuilder.build(layoutContext);
		MiMdmlLayoutAst<MiView.MiForm> layoutAst = layout.parse();
		// resolve is called with false, and the tree and the parsed references are returned
		// together through McMdmlBuildLayoutResult.
		MiZalralixPaneState4Gui.MiBasicElementLayout elementTree = layoutAst.resolve(false);
		MiPaneReferences references = layoutAst.getReferences();

		return McMdmlBuildLayoutResult.create(elementTree, references);
	}

	@Override
	protected McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType() {
		// The pane kind reported for panes from this factory.
		return McMdmlLayoutBuilder.MeMdmlPaneKind.EMPTY;
	}

}
