/*
 * Builds a form element from an XPairHeader that shows a label beside two header captions, and all
 * three are label blocks with no input field. The constructor derives block attributes for the
 * LABEL, FIELD1 and FIELD2 slots from the element attributes and the element's own style node,
 * keeps the two header title expressions and creates the blocks. doCreateElement then registers
 * the blocks with the pane state and binds a title function to each of them.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XPairHeader;

public final class McPairHeaderElement extends McFormElement implements MiFormGroupMember.MiElement {

	/**
	 * These fields are package-private, so other types in this package can reach the blocks and
	 * the header expressions directly.
	 */
	final MiBlock labelBlock;
	final MiBlock firstHeaderBlock;
	final MiBlock secondHeaderBlock;
	/**
	 * The headers' title expressions are stored because doCreateElement passes them explicitly,
	 * while the label's expression goes to the base class through setTitleExpression.
	 */
	final MiTitleExpression firstHeaderTitleExpression;
	final MiTitleExpression secondHeaderTitleExpression;

	public McPairHeaderElement(XPairHeader pairHeader, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(pairHeader, parentRulerAttributes, McElementAttributes.create(pairHeader, layoutContext), parentStyleNode);
		MiBlockAttributes labelBlockAttr = McBlockAttributes.create(pairHeader, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes firstHeaderBlockAttr = McBlockAttributes.create(pairHeader, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes secondHeaderBlockAttr = McBlockAttributes.create(pairHeader, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());
		// Only the LABEL slot's title becomes the element's own title expression.
		setTitleExpression(labelBlockAttr.getTitleExpression());
		firstHeaderTitleExpression = firstHeaderBlockAttr.getTitleExpression();
		secondHeaderTitleExpression = secondHeaderBlockAttr.getTitleExpression();
		// isFixedLabelSize is optional, and getElse(false) treats an unset ruler flag as false;
		// all three blocks receive the same value.
		labelBlock = McLabelBlock.create(labelBlockAttr, getRulerAttributes().isFixedLabelSize().getElse(false));
		firstHeaderBlock = McLabelBlock.create(firstHeaderBlockAttr, getRulerAttributes().isFixedLabelSize().getElse(false));
		secondHeaderBlock = McLabelBlock.create(secondHeaderBlockAttr, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// All three blocks are added before any title function is attached.
		addBlock(labelBlock, paneState, env);
		addBlock(firstHeaderBlock, paneState, env);
		addBlock(secondHeaderBlock, paneState, env);
		// The label uses the overload without an expression, and the two header blocks pass the
		// expressions captured in the constructor.
		addTitleFunctionForBlockLabel(labelBlock, paneState);
		addTitleFunctionForBlockLabel(firstHeaderTitleExpression, firstHeaderBlock, paneState);
		addTitleFunctionForBlockLabel(secondHeaderTitleExpression, secondHeaderBlock, paneState);
	}

}
