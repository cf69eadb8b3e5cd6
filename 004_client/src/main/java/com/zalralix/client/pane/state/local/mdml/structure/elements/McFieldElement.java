/*
 * Models a form field as two blocks, a field block and a label block, built from the same
 * XFormField, element attributes and style node. The constructor creates both blocks once.
 * doCreateElement, reached through the base class createElement after the block list is cleared,
 * builds and adds them in field-then-label order. It registers the field block for visible
 * ordering and attaches a title function to the label.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McPaddingBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XFormField;

public final class McFieldElement extends McFormElement implements MiFormGroupMember.MiElement {

	final MiBlock fieldBlock;
	final MiBlock labelBlock;

	public McFieldElement(XFormField xFormField, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(xFormField, parentRulerAttributes, McElementAttributes.create(xFormField, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xFormField, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes fieldAttrs = McBlockAttributes.create(xFormField, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());
		// The element's title is taken from the label block's attributes, not from the field
		// block's.
		setTitleExpression(labelAttrs.getTitleExpression());
		this.fieldBlock = McFieldBlock.create(fieldAttrs);
		// The label block is linked to the field block; when the ruler attributes leave fixed
		// label size undefined, false is used.
		this.labelBlock = McLabelBlock.create(labelAttrs, fieldBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		addBlock(fieldBlock, paneState, env);
		addBlock(labelBlock, paneState, env);
		// Only the field block enters the visible field order; a block without a field is ignored,
		// and registering the same field twice throws IllegalStateException.
		defineAsNextVisibleBlock(fieldBlock);
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

	@Override
	protected McPaddingBlock calculatePaddingBlock(boolean leading, MiElementAttributes elementAttrs, MiMdmlStyleNode parentStyleNode) {
		// Same padding as the base class except that the last McPaddingBlock flag is true instead
		// of false.
		return new McPaddingBlock(leading, elementAttrs, parentStyleNode, true);
	}

}
