/*
 * Builds the blocks for a combo form element: a label block plus a single combo block that merges
 * the element's first and second field attributes. The constructor needs the super call to run
 * first, because the element attributes and style node it reads come from the superclass.
 * doCreateElement adds the combo block, then the label, marks the combo block as the next visible
 * block, and adds the label's title function.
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

import jaxb.mdml.structure.XCombo;

/**
 * Local cache of the "combo" form element. Its two fields are combined into a single combo block.
 */
public final class McComboElement extends McFormElement implements MiFormGroupMember.MiElement {

	// Rendering blocks:
	private final MiBlock labelBlock;
	/**
	 * Despite its name, this one block holds both fields, FIELD and FIELD2, of the combo.
	 */
	private final MiBlock field1Block;

	/**
	 * All three block attributes come from the same XCombo and differ only in their MeBlock kind.
	 */
	public McComboElement(final XCombo xCombo, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xCombo, parentRulerAttributes, McElementAttributes.create(xCombo, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xCombo, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field1Attrs = McBlockAttributes.create(xCombo, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field2Attrs = McBlockAttributes.create(xCombo, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());

		// Both field attribute sets go into one combo block; there is no second field block.
		field1Block = McComboBlock.create(field1Attrs, field2Attrs);
		// The label is bound to the combo block, and its fixed label size falls back to false when
		// the ruler leaves it unset.
		labelBlock = McLabelBlock.create(labelAttrs, field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		addBlock(field1Block, paneState, env);
		addBlock(labelBlock, paneState, env);

		// Only the combo block is marked visible here; the label is not.
		defineAsNextVisibleBlock(field1Block);

		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

}
