/*
 * Contract for parsing a layout context's MDML into a layout AST.
 */
package com.zalralix.client.pane.state.local.mdml;

import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;

public interface MiMdmlLayout<T extends MiView> {

	MiMdmlLayoutAst<T> parse();

}
