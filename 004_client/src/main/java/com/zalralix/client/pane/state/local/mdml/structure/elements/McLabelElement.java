/*
 * Shows a single label from an XLabel. The constructor builds the label's block attributes, takes
 * the element title from them and creates one label block. doCreateElement adds that block to the
 * pane state and then registers its title function.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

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

import jaxb.mdml.structure.XLabel;

public final class McLabelElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;

	public McLabelElement(final XLabel xLabel, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xLabel, parentRulerAttributes, McElementAttributes.create(xLabel, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xLabel, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		setTitleExpression(labelAttrs.getTitleExpression());

		// The label is fixed-size only when the ruler's label setting says so; an unset value
		// means not fixed.
		labelBlock = McLabelBlock.create(labelAttrs, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		// The label is never chained as a next visible block; only its title function is
		// registered, after the block is added.
		addBlock(labelBlock, paneState, env);
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}
}
