/*
 * Builds a zip and city form element from one XZipCity node as three blocks: a label, a zip field
 * and a city field. The constructor derives each block's attributes from the shared element
 * attributes and style node. It ties the label to the zip field. doCreateElement adds the two
 * fields and then the label, and defines zip and then city as next visible. It attaches the label
 * title function last.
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

import jaxb.mdml.structure.XZipCity;

public final class McZipCityElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;
	private final MiBlock zipBlock;
	private final MiBlock cityBlock;

	public McZipCityElement(XZipCity xZipCity, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(xZipCity, parentRulerAttributes, McElementAttributes.create(xZipCity, layoutContext), parentStyleNode);

		MiBlockAttributes labelAttrs = McBlockAttributes.create(xZipCity, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		// Zip and city use their own block kinds, ZIP and CITY, instead of the numbered field
		// kinds used by other elements.
		MiBlockAttributes zipAttrs = McBlockAttributes.create(xZipCity, MeBlock.ZIP, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes cityAttrs = McBlockAttributes.create(xZipCity, MeBlock.CITY, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());
		this.zipBlock = McFieldBlock.create(zipAttrs);
		// The label's partner is the zip block, so the zip block must be created before the label;
		// fixed label size defaults to false when unset.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.zipBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
		this.cityBlock = McFieldBlock.create(cityAttrs);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// Fields are added before the label; the label is added but never defined as next visible.
		addBlock(this.zipBlock, paneState, env);
		addBlock(this.cityBlock, paneState, env);
		addBlock(this.labelBlock, paneState, env);
		// Zip is registered before city, so navigation reaches the zip field first.
		defineAsNextVisibleBlock(this.zipBlock);
		defineAsNextVisibleBlock(this.cityBlock);
		// Runs last, once the label block is part of the pane state.
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}
}
