/*
 * Resolves the name of an included layout to its MDML fragment by asking the workspace callback
 * for the dialog layout. When the workspace knows the layout, the fragment of its XMDML document
 * is returned. Otherwise the result is empty, so a missing include comes back as none rather than
 * as an error.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.mdml.macros.MiIncludedLayoutResolver;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XMDML;

public final class McIncludedLayoutResolver implements MiIncludedLayoutResolver {
	private final MiPaneState4Workspace.MiCallBack workspace;

	public static MiIncludedLayoutResolver create(MiPaneState4Workspace.MiCallBack workspace) {
		return new McIncludedLayoutResolver(workspace);
	}

	private McIncludedLayoutResolver(MiPaneState4Workspace.MiCallBack workspace) {
		this.workspace = workspace;
	}

	@Override
	public MiOpt<XFragment> findIncludedLayout(MiLayoutName layoutName) {
		MiOpt<MiDialogLayout> includedLayoutPtr = workspace.resolveIncludedLayout(layoutName);
		if (includedLayoutPtr.isDefined()) {
			MiDialogLayout includedLayout = includedLayoutPtr.get();
			XMDML xMdml = includedLayout.getXmdml();
			// Only the fragment part of the included layout's MDML document is handed back.
			return McOpt.opt(xMdml.getFragment());
		}
		return McOpt.none();
	}
}
