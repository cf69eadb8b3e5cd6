/*
 * Field block for a custom widget that adds no behaviour to McFieldBlock; both static factories
 * return a new instance built from the given attributes.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

public final class McCustomWidgetFieldBlock extends McFieldBlock {
	public static McCustomWidgetFieldBlock createCustomWidgetFieldBlock(MiBlockAttributes blockAttributes) {
		return new McCustomWidgetFieldBlock(blockAttributes);
	}

	private McCustomWidgetFieldBlock(MiBlockAttributes blockAttributes) {
		super(blockAttributes);
	}

	public static McFieldBlock create(MiBlockAttributes attributes) {
		return McCustomWidgetFieldBlock.createCustomWidgetFieldBlock(attributes);
	}
}
