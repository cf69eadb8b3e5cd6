/*
 * Supplies the table-specific hooks of the pane state plugin factory: it creates a table pane
 * state and turns a layout view into a resolved element tree plus pane references. Both steps are
 * tied to the TABLE pane kind, which getPaneType also reports. buildLayout passes the pane state
 * it receives into the layout context before building.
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
 * <b>System layer:</b> Zalralix
 */
public class McTablePaneStatePluginFactory extends McAbstractPaneStatePluginFactory {

	@Override
	protected McPaneStateZalralix createPaneState(
		final MiKey paneName,
		final MiPaneState4Workspace.MiCallBack callBack,
		final MiZalralixPaneModel4State paneModel)
	{
		// The constructor takes the model before the callback, which is the reverse of this
		// method's parameter order.
		return new McPaneStateTable(paneName, paneModel, callBack);
	}


	@Override
	protected MiMdmlBuildLayoutResult buildLayout(
		final McPaneStateZalralix paneState,
		final MiLayoutView layoutView)
	{
		// The pane kind used here is the same TABLE value that getPaneType returns, so the two
		// must be changed together.
		final MiLayoutContext<MiView.MiTable> layoutContext = McLayoutContext.create(layoutView, McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE, paneState);
		final MiMdmlLayout<MiView.MiTable> layout = McMdmlLayoutBuilder.build(layoutContext);
		// Parsing has to come before resolution: the element tree and the references are both read
		// from this one parsed AST.
		final MiMdmlLayoutAst<MiView.MiTable> layoutAst = layout.parse();
		final MiZalralixPaneState4Gui.MiBasicElementLayout elementTree = layoutAst.resolve(false);
		final MiPaneReferences references = layoutAst.getReferences();
		return McMdmlBuildLayoutResult.create(elementTree, references);
	}


	@Override
	protected McMdmlLayoutBuilder.MeMdmlPaneKind getPaneType() {
		return McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE;
	}

}
