/*
 * Builds a form element from an XPeriodYearRange holding a start and an end period/year pair
 * behind one label, eight blocks in total. Block attributes for each MeBlock slot come from the
 * element attributes and the element's own style node. The PERIOD and YEAR slots become field
 * blocks, and the label and the three separator slots become label blocks. doCreateElement then
 * adds all blocks to the pane state, links the four fields as next visible blocks and gives the
 * label its title function.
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

import jaxb.mdml.structure.XPeriodYearRange;

public final class McPeriodYearRangeElement extends McFormElement implements MiFormGroupMember.MiElement {

	final private MiBlock labelBlock;
	final private MiBlock period1Block;
	final private MiBlock seperator1Block;
	final private MiBlock year1Block;
	/**
	 * separatorBlock is built from the SEPARATOR slot, seperator1Block from SEPARATOR1 and
	 * seperator2Block from SEPARATOR2.
	 */
	final private MiBlock separatorBlock;
	final private MiBlock period2Block;
	final private MiBlock seperator2Block;
	final private MiBlock year2Block;

	public McPeriodYearRangeElement(XPeriodYearRange periodYearRange, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		// The base constructor must run first, since the element attributes and style node used
		// below come from it.
		super(periodYearRange, parentRulerAttributes, McElementAttributes.create(periodYearRange, layoutContext), parentStyleNode);
		MiBlockAttributes labelBlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes period1BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.PERIOD1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes seperator1BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.SEPARATOR1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes year1BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.YEAR1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes separatorBlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.SEPARATOR, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes period2BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.PERIOD2, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes seperator2BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.SEPARATOR2, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes year2BlockAttr = McBlockAttributes.create(periodYearRange, MeBlock.YEAR2, getElementAttributes(), getMyStyleNode());
		// The element's title comes from the LABEL slot; the other slots' title expressions are
		// not used.
		setTitleExpression(labelBlockAttr.getTitleExpression());

		period1Block = McFieldBlock.create(period1BlockAttr);
		// The label block takes period1Block, so that field has to be assigned first; an unset
		// fixed-label-size flag on the ruler counts as false.
		labelBlock = McLabelBlock.create(labelBlockAttr, period1Block, getRulerAttributes().isFixedLabelSize().getElse(false));
		// The separators are always created with true in the flag position where the label
		// receives the ruler's value.
		seperator1Block = McLabelBlock.create(seperator1BlockAttr, true);
		year1Block = McFieldBlock.create(year1BlockAttr);
		separatorBlock = McLabelBlock.create(separatorBlockAttr, true);
		period2Block = McFieldBlock.create(period2BlockAttr);
		seperator2Block = McLabelBlock.create(seperator2BlockAttr, true);
		year2Block = McFieldBlock.create(year2BlockAttr);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// The fields and the middle separator are added ahead of the label, and SEPARATOR1 and
		// SEPARATOR2 are added last.
		addBlock(period1Block, paneState, env);
		addBlock(year1Block, paneState, env);
		addBlock(separatorBlock, paneState, env);
		addBlock(period2Block, paneState, env);
		addBlock(year2Block, paneState, env);
		addBlock(labelBlock, paneState, env);
		addBlock(seperator1Block, paneState, env);
		addBlock(seperator2Block, paneState, env);
		// Fields are chained as period1, year1, period2, year2, so the start pair comes before the
		// end pair; the label and the separators are left out.
		defineAsNextVisibleBlock(period1Block);
		defineAsNextVisibleBlock(year1Block);
		defineAsNextVisibleBlock(period2Block);
		defineAsNextVisibleBlock(year2Block);
		// The title function is attached to the label alone, after every block has been added.
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

}
