/*
 * Builds filter-kind pane states and their layouts. The pane state is a McPaneStateFilter, and the
 * layout is built from the view by the MDML builder with the FILTER kind, then parsed and resolved
 * into an element tree plus the references it collected.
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

public class McFilterPaneStatePluginFactory extends McAbstractPaneStatePluginFactory {

	@Override
	protected McPaneStateZalralix createPaneState(MiKey paneName, MiPaneState4Workspace.MiCallBack callBack, MiZalralixPaneModel4State paneModel) {
		return new McPaneStateFilter(paneName, paneModel, callBack);
	}

	@Override
	protected MiMdmlBuildLayoutResult buildLayout(McPaneStateZalralix paneState, MiLayoutView layoutView){
		final MiLayoutContext<MiView.MiFilter> layoutContext = McLayoutContext.create(layoutView, McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER, paneState);
		final MiMdmlLayout<MiView.MiFilter> layout = McMdmlLayoutBuilder.build(layoutContext);
		final MiMdmlLayoutAst<MiView.MiFilter> layoutAst = layout.parse();
		final MiZalralixPaneState4Gui.MiBasicElementLayout elementTree = layoutAst.resolve(false);
		final MiPaneReferences references = layoutAst.getReferences();
		return McMdmlBuildLayoutResult.create(elementTree, references);
	}

	@Override
	protected McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType() {
		return McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER;
	}

}
