/*
 * Describes a form element type as a list of block definitions and tab stops, with an optional
 * lookup per block. MiBuilder chains blocks, each ending at a position with a tab type or spanning
 * nothing. Only lastBlock or lastBlockTrailingPadding yields MiFinalizedBuilder, so build can be
 * reached only after the sequence is closed.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.layout.MeTabType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiFormElementDefinition {

	public static interface MiBuilder {
		public MiBuilder block(MeBlock block, int endsAtPosition, MeTabType endTabType);

		public MiBuilder blockWithUnexposedEndTabStop(MeBlock block, int endsAtPosition, MeTabType tabType);

		public MiBuilder zeroSpanBlock(MeBlock block);

		public MiFinalizedBuilder lastBlock(MeBlock block);

		public MiFinalizedBuilder lastBlockTrailingPadding();

	}

	public static interface MiFinalizedBuilder {
		public MiFormElementDefinition build();
	}

	public MeFormElements getFormElementType();

	public MiList<MiBlockDefinition> getBlockDefinitions();

	public MiList<MiTabStopDefinition> getTabStops();

	public MiOpt<MiBlockDefinition> getBlockDefinition(MeBlock block);
}
