/*
 * Builds a unit field form element from one XUnitField node as two blocks: a label and a combined
 * block that joins the value field with its unit. The constructor derives each block's attributes
 * from the shared element attributes and style node. doCreateElement adds both blocks to the pane
 * state, makes the combined block the only one that takes part in next-visible navigation, and
 * then attaches the label title function.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McComboBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XUnitField;

public class McUnitFieldElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;
	private final MiBlock fieldBlock;

	public McUnitFieldElement(XUnitField xUnitField, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(xUnitField, parentRulerAttributes, McElementAttributes.create(xUnitField, layoutContext), parentStyleNode);

		MiBlockAttributes labelAttrs = McBlockAttributes.create(xUnitField, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		// The unit uses the FIELD1 block attributes and the value uses FIELD, and both go into one
		// combo block instead of two separate blocks.
		MiBlockAttributes unitAttrs = McBlockAttributes.create(xUnitField, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes fieldAttrs = McBlockAttributes.create(xUnitField, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());
		// The value attributes come first and the unit attributes second; swapping them would swap
		// the roles of the two parts inside the combo block.
		this.fieldBlock = McComboBlock.create(fieldAttrs, unitAttrs);
		// The label is linked to the combined field block, which must therefore be created first;
		// fixed label size defaults to false when the ruler leaves it unset.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.fieldBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// The field block is added before the label, and only the field is defined as next
		// visible, so the label is never a navigation target.
		addBlock(this.fieldBlock, paneState, env);
		addBlock(this.labelBlock, paneState, env);
		defineAsNextVisibleBlock(this.fieldBlock);
		// The title function is attached last, once the label block is already part of the pane
		// state.
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}
}
