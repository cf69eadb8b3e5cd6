/*
 * Builds a form element from a pair node with a label and two fields, each with block attributes
 * derived from the same element attributes and style node. The constructor makes the blocks once.
 * doCreateElement then adds them to the pane, defines both fields as next visible blocks and hooks
 * up the label's title.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XPair;

public final class McPairElement extends McFormElement implements MiFormGroupMember.MiElement {

	private final MiBlock labelBlock;
	private final MiBlock field1Block;
	private final MiBlock field2Block;

	public McPairElement(final XPair xPair, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xPair, parentRulerAttributes, McElementAttributes.create(xPair, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xPair, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field1Attrs = McBlockAttributes.create(xPair, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field2Attrs = McBlockAttributes.create(xPair, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());

		// The element's title expression is taken from the label's attributes, not from the
		// fields'.
		setTitleExpression(labelAttrs.getTitleExpression());

		this.field1Block = McFieldBlock.create(field1Attrs);
		// The first field is created before the label because the label block is given that field.
		// When the ruler leaves fixed label size unset, it counts as false.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		this.field2Block = McFieldBlock.create(field2Attrs);
	}

	/**
	 * Adds the blocks in the order field1, field2, label. It then registers only the two fields,
	 * not the label, as next visible blocks, and last installs the label's title function from the
	 * pane state.
	 */
	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		addBlock(this.field1Block, paneState, env);
		addBlock(this.field2Block, paneState, env);
		addBlock(this.labelBlock, paneState, env);
		defineAsNextVisibleBlock(this.field1Block);
		defineAsNextVisibleBlock(this.field2Block);
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}
}
