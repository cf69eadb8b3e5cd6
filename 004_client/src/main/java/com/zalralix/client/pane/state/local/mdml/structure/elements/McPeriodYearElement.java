/*
 * Builds a form element from an XPeriodYear that puts a period input and a year input behind a
 * label, with a separator between the two inputs. The constructor derives block attributes for the
 * LABEL, PERIOD, SEPARATOR and YEAR slots, turns the period and year slots into field blocks and
 * the other two into label blocks. doCreateElement registers the four blocks with the pane state,
 * chains the two fields as next visible blocks and attaches a title function to the label alone.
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

import jaxb.mdml.structure.XPeriodYear;

public final class McPeriodYearElement extends McFormElement implements MiFormGroupMember.MiElement {

	final private MiBlock labelBlock;
	final private MiBlock periodBlock;
	final private MiBlock seperatorBlock;
	final private MiBlock yearBlock;

	public McPeriodYearElement(XPeriodYear periodYear, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(periodYear, parentRulerAttributes, McElementAttributes.create(periodYear, layoutContext), parentStyleNode);
		MiBlockAttributes labelBlockAttr = McBlockAttributes.create(periodYear, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes periodBlockAttr = McBlockAttributes.create(periodYear, MeBlock.PERIOD, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes seperatorBlockAttr = McBlockAttributes.create(periodYear, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes yearBlockAttr = McBlockAttributes.create(periodYear, MeBlock.YEAR, getElementAttributes(), getMyStyleNode());
		// Only the LABEL slot's title expression is set on the element; the titles of the other
		// slots are not read.
		setTitleExpression(labelBlockAttr.getTitleExpression());
		// periodBlock must be assigned before labelBlock, because the label block is created with
		// a reference to it.
		periodBlock = McFieldBlock.create(periodBlockAttr);
		// A ruler that does not set isFixedLabelSize counts as false here.
		labelBlock = McLabelBlock.create(labelBlockAttr, periodBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separator passes true in the flag position that the label fills from the ruler, so
		// it ignores isFixedLabelSize.
		seperatorBlock = McLabelBlock.create(seperatorBlockAttr, true);
		yearBlock = McFieldBlock.create(yearBlockAttr);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Both field blocks are added before the label and the separator.
		addBlock(periodBlock, paneState, env);
		addBlock(yearBlock, paneState, env);
		addBlock(labelBlock, paneState, env);
		addBlock(seperatorBlock, paneState, env);
		// Only the two field blocks join the next-visible chain, period first and then year; the
		// label and separator stay out of it.
		defineAsNextVisibleBlock(periodBlock);
		defineAsNextVisibleBlock(yearBlock);
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

}
