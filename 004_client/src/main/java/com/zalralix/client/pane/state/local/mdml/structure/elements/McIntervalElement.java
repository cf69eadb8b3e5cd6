/*
 * Lays out an interval as four blocks built from the same XInterval: a label, a first field, a
 * separator label and a second field. The constructor creates the blocks' attributes and the
 * blocks, and it sets the element title from the label attributes. doCreateElement adds the blocks
 * to the pane state, chains the two fields as next visible blocks and registers the label's title
 * function.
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

import jaxb.mdml.structure.XInterval;

public final class McIntervalElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;
	private final MiBlock field1Block;
	private final MiBlock seperatorBlock;
	private final MiBlock field2Block;

	public McIntervalElement(final XInterval xInterval, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xInterval, parentRulerAttributes, McElementAttributes.create(xInterval, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xInterval, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field1Attrs = McBlockAttributes.create(xInterval, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes seperatorAttrs = McBlockAttributes.create(xInterval, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field2Attrs = McBlockAttributes.create(xInterval, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());
		// The element's title is the label's title expression, so both show the same text source.
		setTitleExpression(labelAttrs.getTitleExpression());

		// field1Block is built first because the label block is created with a reference to it.
		field1Block = McFieldBlock.create(field1Attrs);
		// The label is fixed-size only when the ruler says so; an unset ruler value means not
		// fixed.
		labelBlock = McLabelBlock.create(labelAttrs, field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separator is always created as a fixed-size label, whatever the ruler says.
		seperatorBlock = McLabelBlock.create(seperatorAttrs, true);
		field2Block = McFieldBlock.create(field2Attrs);
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		// Both fields are added before the label and the separator.
		addBlock(field1Block, paneState, env);
		addBlock(field2Block, paneState, env);
		addBlock(labelBlock, paneState, env);
		addBlock(seperatorBlock, paneState, env);
		// Only the fields join the next-visible-block chain, the first field before the second.
		defineAsNextVisibleBlock(field1Block);
		defineAsNextVisibleBlock(field2Block);
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}
}
