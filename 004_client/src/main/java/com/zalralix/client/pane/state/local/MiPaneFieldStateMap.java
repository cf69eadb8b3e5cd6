package com.zalralix.client.pane.state.local;

import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneFieldStateMap {

	/**
	 * Builds fields for every field name given, using the given builder and layout context.
	 */
	void set(MiSet<MiKey> fieldNames, MiPaneStateZalralix.MiFieldBuilder fieldBuilder, MiLayoutContext<? extends MiView> layoutContext);


	/**
	 * hasLayout reports only what setHasLayout has recorded for that field.
	 */
	boolean hasLayout(MiKey fieldName);


	boolean containsKeyTS(MiKey name);


	void setHasLayout(MiKey fieldName);


	/**
	 * Also drops the layout flags recorded by setHasLayout.
	 */
	void clear();

}
