/*
 * Builds the rendering blocks for one boolean form element from its XML definition and its
 * optional boolean group. The constructor needs the super call to run first, because the block
 * attributes are made from the element attributes and style node that the superclass sets up. The
 * label and field attributes feed a compound block, and the label attributes also feed a separate
 * label block. doCreateElement later registers both blocks with the pane state, marks the compound
 * block as the next visible block and adds title functions for both blocks.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McCompoundBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XBooleanBase;
import jaxb.mdml.structure.XBooleanGroup;

/**
 * Local cache of the form element Boolean.
 */
public final class McBooleanElement extends McFormElement implements MiFormGroupMember.MiElement {

	// Rendering blocks:
	final MiBlock booleanBlock;
	/**
	 * Bound to booleanBlock only when this boolean is first in its group; otherwise it is created
	 * without a target block.
	 */
	final MiBlock labelBlock;
	/**
	 * Starts undefined and is replaced in the constructor by the field's title expression;
	 * doCreateElement uses it for the compound block's title.
	 */
	private MiTitleExpression booleanTitle = McTitleExpression.undefined();

	public McBooleanElement(final XBooleanBase xBoolean, final MiOpt<XBooleanGroup> xBooleanGroupPtr, final boolean firstInGroup,
			final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		super(xBoolean, parentRulerAttributes, McElementAttributes.create(xBoolean, xBooleanGroupPtr, layoutContext), parentStyleNode);
		// Only the first boolean of a group carries the group's label
		MiOpt<XBooleanGroup> xLabelBooleanGroupPtr;
		// In a group of three booleans, only the one built with firstInGroup true passes the group
		// on to its label attributes; the other two pass none.
		if(!firstInGroup) {
			xLabelBooleanGroupPtr = McOpt.none();
		} else {
			xLabelBooleanGroupPtr = xBooleanGroupPtr;
		}
		// The label attributes come from the group pointer, not from xBoolean; the field
		// attributes on the next line come from xBoolean.
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xLabelBooleanGroupPtr, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes booleanAttrs = McBlockAttributes.create(xBoolean, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());

		// The element's own title is the label's title, so a non-first member gets its title from
		// an empty group pointer.
		setTitleExpression(labelAttrs.getTitleExpression());
		booleanTitle = booleanAttrs.getTitleExpression();

		// The compound block takes both the label and the field attributes.
		booleanBlock = McCompoundBlock.create(labelAttrs, booleanAttrs);
		if(firstInGroup) {
			// The fixed label size falls back to false when the ruler attributes leave it unset.
			labelBlock = McLabelBlock.create(labelAttrs, booleanBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
		} else {
			labelBlock = McLabelBlock.create(labelAttrs, getRulerAttributes().isFixedLabelSize().getElse(false));
		}
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env)
	{
		// Both blocks are added before they are marked visible or given title functions.
		addBlock(booleanBlock, paneState, env);
		addBlock(labelBlock, paneState, env);

		defineAsNextVisibleBlock(booleanBlock);

		addTitleFunctionForBlockLabel(labelBlock, paneState);
		// The label block uses the overload without an explicit title, while the compound block
		// gets the stored booleanTitle.
		addTitleFunctionForBlockLabel(booleanTitle, booleanBlock, paneState);
	}

}
