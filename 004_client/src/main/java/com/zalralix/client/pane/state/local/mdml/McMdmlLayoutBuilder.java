/*
 * Builds MDML layout parsers. It rejects a null context through McAssert and wraps any other
 * context in an McMdmlLayout, with no further checks.
 */
package com.zalralix.client.pane.state.local.mdml;

import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.errorhandling.McAssert;

public final class McMdmlLayoutBuilder {

	public enum MeMdmlPaneKind {
		CARD, TABLE, FILTER, EMPTY
	}

	public static <U extends MiView> MiMdmlLayout<U> build(MiLayoutContext<U> layoutContext) {
		McAssert.assertNotNull(layoutContext, "Cannot build a layout without a context");

		return McMdmlLayout.create(layoutContext);
	}

	// PRIVATE

	private McMdmlLayoutBuilder() {}

}
