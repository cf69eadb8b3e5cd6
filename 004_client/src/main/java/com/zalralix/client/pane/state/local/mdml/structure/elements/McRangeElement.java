/*
 * Builds a form element from an XRange with two input fields behind a label and a separator
 * between the fields. The constructor derives block attributes for the LABEL, FIELD1, SEPARATOR
 * and FIELD2 slots and creates field blocks for the two inputs and label blocks for the rest.
 * doCreateElement registers the four blocks with the pane state, chains field1 then field2 as next
 * visible blocks, and binds the label's title function last.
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

import jaxb.mdml.structure.XRange;

/**
 * The class is not final, so it can be subclassed.
 */
public class McRangeElement extends McFormElement implements MiFormGroupMember.MiElement {

	final private MiBlock labelBlock;
	final private MiBlock field1Block;
	final private MiBlock seperatorBlock;
	final private MiBlock field2Block;

	public McRangeElement(XRange range, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(range, parentRulerAttributes, McElementAttributes.create(range, layoutContext), parentStyleNode);
		MiBlockAttributes labelBlockAttr = McBlockAttributes.create(range, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes field1BlockAttr = McBlockAttributes.create(range, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes seperatorBlockAttr = McBlockAttributes.create(range, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes field2BlockAttr = McBlockAttributes.create(range, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());
		// The element's own title expression is taken from the LABEL slot.
		setTitleExpression(labelBlockAttr.getTitleExpression());
		field1Block = McFieldBlock.create(field1BlockAttr);
		// field1Block is assigned before labelBlock because the label block is created with a
		// reference to it; an unset ruler flag counts as false.
		labelBlock = McLabelBlock.create(labelBlockAttr, field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separator passes true where the label passes the ruler's fixed-label-size flag.
		seperatorBlock = McLabelBlock.create(seperatorBlockAttr, true);
		field2Block = McFieldBlock.create(field2BlockAttr);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Both field blocks are added before the label and the separator.
		addBlock(field1Block, paneState, env);
		addBlock(field2Block, paneState, env);
		addBlock(labelBlock, paneState, env);
		addBlock(seperatorBlock, paneState, env);
		// Only the two fields enter the next-visible chain, field1 first.
		defineAsNextVisibleBlock(field1Block);
		defineAsNextVisibleBlock(field2Block);
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

}
