/*
 * Builds an interval form element for two values that each carry a unit, laid out as a label, a
 * first combined value-and-unit block, a separator label and a second combined block. The
 * constructor pairs FIELD1 with FIELD2 and FIELD3 with FIELD4 into the two combo blocks.
 * doCreateElement adds all four blocks, registers only the two combo blocks as next visible, first
 * before second, and attaches the label title function last.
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

import jaxb.mdml.structure.XUnitFieldInterval;

public final class McUnitFieldIntervalElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;
	private final MiBlock field1Block;
	private final MiBlock separatorBlock;
	private final MiBlock field2Block;

	public McUnitFieldIntervalElement(XUnitFieldInterval xUnitFieldInterval, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(xUnitFieldInterval, parentRulerAttributes, McElementAttributes.create(xUnitFieldInterval, layoutContext), parentStyleNode);

		MiBlockAttributes labelAttrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		// unit related block
		MiBlockAttributes field1Attrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		// FIELD2 holds the unit of the first value; it is merged with FIELD1 instead of becoming
		// its own block.
		MiBlockAttributes unit1Attrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());
		// the separator label
		MiBlockAttributes separatorAttrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		// unit 2 related block
		MiBlockAttributes field2Attrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.FIELD3, getElementAttributes(), getMyStyleNode());
		// FIELD4 holds the unit of the second value and is merged with FIELD3 in the same way.
		MiBlockAttributes unit2Attrs = McBlockAttributes.create(xUnitFieldInterval, MeBlock.FIELD4, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());
		this.field1Block = McComboBlock.create(field1Attrs, unit1Attrs);
		// The element label is linked to the first combo block only, so it must be created after
		// that block; fixed label size defaults to false.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.field1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separator is a label with no partner block, built through the two-argument create
		// overload.
		this.separatorBlock = McLabelBlock.create(separatorAttrs, true);
		this.field2Block = McComboBlock.create(field2Attrs, unit2Attrs);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Both combo blocks are added before the two labels; the separator is added but never
		// defined as next visible.
		addBlock(this.field1Block, paneState, env);
		addBlock(this.field2Block, paneState, env);
		addBlock(this.labelBlock, paneState, env);
		addBlock(this.separatorBlock, paneState, env);
		// The order of these two calls sets navigation from the first value to the second;
		// reversing them would reverse that order.
		defineAsNextVisibleBlock(this.field1Block);
		defineAsNextVisibleBlock(this.field2Block);
		// Attached after all blocks are added, so the label block is already known to the pane
		// state.
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}
}
