/*
 * Builds a form element that shows a description as a label block and a field block, both
 * configured from one XDescription node. The constructor derives the attributes of both blocks and
 * parses a description function from the node. doCreateElement later registers that function with
 * the pane state's field builder, adds the two blocks and binds the function's name to the field
 * block's field state.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix.MiFieldBuilder;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiElement;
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

import jaxb.mdml.structure.XDescription;

public final class McDescriptionElement extends McFormElement implements MiElement {

	/**
	 * Caption block, built with the ruler's fixed-label-size flag.
	 */
	final MiBlock labelBlock;
	/**
	 * Block holding the description field; its field state, when present, receives the description
	 * function's name.
	 */
	final MiBlock fieldBlock;

	/**
	 * Parsed once per element from the field block's field name and the XDescription, then
	 * registered with the pane state's builder in each doCreateElement call.
	 */
	private final McDescriptionFunction descriptionFunction;

	public McDescriptionElement(
		XDescription xDescription,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		McMdmlStyleNode parentStyleNode,
		MiLayoutContext layoutContext)
	{
		super(xDescription, parentRulerAttributes, McElementAttributes.create(xDescription, layoutContext), parentStyleNode);

		MiBlockAttributes labelAttrs = McBlockAttributes.create(xDescription, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes fieldAttrs = McBlockAttributes.create(xDescription, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());

		// The element title is taken from the label attributes, not the field attributes.
		this.setTitleExpression(labelAttrs.getTitleExpression());

		this.fieldBlock = McFieldBlock.create(fieldAttrs);
		// When the ruler attributes leave fixed label size unset, false is used.
		this.labelBlock = McLabelBlock.create(labelAttrs, getRulerAttributes().isFixedLabelSize().getElse(Boolean.valueOf(false)));

		this.descriptionFunction = McDescriptionFunction.parseXDescription(fieldAttrs.getFieldName(), xDescription);
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();

		// The function is registered with the builder before either block is added; the name bound
		// to the field state below is this same function's name.
		fieldBuilder.addTemporaryFunction(descriptionFunction);

		this.addBlock(fieldBlock, paneState, env);
		this.addBlock(labelBlock, paneState, env);
		// The field block, not the label block, is marked as the next visible block.
		this.defineAsNextVisibleBlock(fieldBlock);

		MiOpt<MiPaneFieldState> fieldStatePtr = fieldBlock.getField();
		// If the field block yields no field state, no function name is bound, but the label's
		// title function is still added.
		if(fieldStatePtr.isDefined()) {
			MiPaneFieldState fieldState = fieldStatePtr.get();
			fieldState.setFunctionName(fieldBuilder.getDefaultAlternativeKey(), descriptionFunction.getName());
		}
		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

	/**
	 * Returns the same object that doCreateElement registers, typed as the generic function
	 * interface.
	 */
	public MiMdmlFunction<McStringDataValue> getDescriptionFunction() {
		return this.descriptionFunction;
	}
}
