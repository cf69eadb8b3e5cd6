/*
 * Builds the blocks for a combo interval form element. It has two combo blocks, each made from a
 * primary and a secondary field attribute set, with a label before them and a separator label
 * between them. The constructor needs the super call to run first, since it reads the element
 * attributes and style node from the superclass. doCreateElement adds both combo blocks, then the
 * label and the separator. It then marks the two combo blocks as the next visible blocks, first
 * and then second, and adds a title function only for the main label.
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

import jaxb.mdml.structure.XComboInterval;

/**
 * Local cache of the combo interval form element: two combo blocks separated by a separator label.
 */
public final class McComboIntervalElement extends McFormElement implements MiFormGroupMember.MiElement {

	// Rendering blocks:
	private final MiBlock labelBlock;
	/**
	 * A combo block built from the FIELD1 and FIELD2 attributes; the main label is bound to it.
	 */
	private final MiBlock field1Block;
	/**
	 * A label block that is not bound to any field block.
	 */
	private final MiBlock separatorBlock;
	/**
	 * A combo block built from the FIELD3 and FIELD4 attributes.
	 */
	private final MiBlock field2Block;

	public McComboIntervalElement(final XComboInterval xComboInterval, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xComboInterval, parentRulerAttributes, McElementAttributes.create(xComboInterval, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xComboInterval, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		// The first combo uses FIELD1, unlike the single combo element, which uses FIELD; FIELD2
		// is the first combo's secondary part.
		final MiBlockAttributes field1Attrs = McBlockAttributes.create(xComboInterval, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field1SecondaryAttrs = McBlockAttributes.create(xComboInterval, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes separatorAttrs = McBlockAttributes.create(xComboInterval, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field2Attrs = McBlockAttributes.create(xComboInterval, MeBlock.FIELD3, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes field2SecondaryAttrs = McBlockAttributes.create(xComboInterval, MeBlock.FIELD4, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());

		// Each combo block pairs a primary attribute set with its secondary one: FIELD1 with
		// FIELD2, and FIELD3 with FIELD4.
		field1Block = McComboBlock.create(field1Attrs, field1SecondaryAttrs);
		field2Block = McComboBlock.create(field2Attrs, field2SecondaryAttrs);

		// The fixed label size falls back to false when the ruler attributes leave it unset.
		labelBlock = McLabelBlock.create(labelAttrs, field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separator passes a constant true where the main label passes the ruler's
		// fixed-label-size setting.
		separatorBlock = McLabelBlock.create(separatorAttrs, true);
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		// The two field blocks are added before either label.
		addBlock(field1Block, paneState, env);
		addBlock(field2Block, paneState, env);
		addBlock(labelBlock, paneState, env);
		addBlock(separatorBlock, paneState, env);

		// The calls run in order, field1Block first and field2Block second, matching the order the
		// combos appear in.
		defineAsNextVisibleBlock(field1Block);
		defineAsNextVisibleBlock(field2Block);

		// Only the main label gets a title function; the separator gets none.
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

}
