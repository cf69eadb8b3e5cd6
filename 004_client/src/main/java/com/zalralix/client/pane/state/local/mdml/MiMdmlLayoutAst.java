/*
 * Parsed layout giving access to the chosen view and the references harvested for it. It also
 * resolves into a GUI element layout.
 */
package com.zalralix.client.pane.state.local.mdml;

import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;

public interface MiMdmlLayoutAst<T extends MiView> {

	public T getView();

	/**
	 * Pass true to keep function definitions already bound on the pane state instead of rebinding
	 * them.
	 */
	public MiZalralixPaneState4Gui.MiBasicElementLayout resolve(boolean reuseFunctionDefinitions);

	public MiPaneReferences getReferences();

}
