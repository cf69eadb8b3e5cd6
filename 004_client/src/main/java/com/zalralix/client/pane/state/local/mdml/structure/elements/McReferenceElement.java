/*
 * Builds a reference form element from one XReference node: a label, a key field and a supplement
 * field that may be left out. The constructor derives the attributes of all three blocks from the
 * shared element attributes and style node. doCreateElement later asks the pane state's field
 * builder for the reference spec of the foreign key. It then chooses the label title, decides
 * whether the supplement field is kept, and adds and registers the blocks with the pane state in a
 * fixed order.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McReferenceFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McFormElementDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XReference;

public final class McReferenceElement extends McFormElement implements MiFormGroupMember.MiElement {
	private final McBlock labelBlock;
	private final McReferenceFieldBlock keyFieldBlock;
	private final McReferenceFieldBlock supplementFieldBlock;
	/**
	 * True when the MDML node sets a description source; such a reference keeps its supplement
	 * block even when no reference spec is found.
	 */
	private final boolean overwrittenDescription;

	public McReferenceElement(XReference xReference, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		super(xReference, parentRulerAttributes, McElementAttributes.create(xReference, layoutContext), parentStyleNode);
		this.overwrittenDescription = (xReference.getDescriptionSource() != null);

		MiBlockAttributes labelAttrs = McBlockAttributes.create(xReference, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes keyFieldAttrs = McBlockAttributes.create(xReference, MeBlock.FIELD1, getElementAttributes(), getMyStyleNode());
		MiBlockAttributes supplementFieldAttrs = McBlockAttributes.create(xReference, MeBlock.FIELD2, getElementAttributes(), getMyStyleNode());

		// The element's own title comes from the label attributes, so a title written in MDML
		// later takes precedence over the reference spec title.
		setTitleExpression(labelAttrs.getTitleExpression());
		this.keyFieldBlock = McReferenceFieldBlock.createReferenceField(keyFieldAttrs);
		this.supplementFieldBlock = McReferenceFieldBlock.createReferenceField(supplementFieldAttrs);
		// The label is created with the key field block as its partner, so that block must exist
		// first; fixed label size falls back to false when the ruler attributes leave it unset.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.keyFieldBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(MiPaneStateZalralix paneState, MiEvaluationContext env) {
		// The spec may be empty; then the label gets a title here only when MDML defines one, and
		// the supplement block is dropped unless a description source is set.
		MiOpt<MiReferenceSpec> referenceSpec = paneState.getFieldBuilder().getReferenceSpec(getElementAttributes().getForeignKey());

		if(getTitleExpression().isDefined()){
			// The title for the label block has been specified in the MDML definition. That means that that title expression should be used
			// instead of looking up the title in the reference spec.
			this.labelBlock.setTitleExpression(getTitleExpression());
		} else if(referenceSpec.isDefined()){
			// Fallback title: the spec's title is turned into plain text and wrapped as a title
			// expression; with neither source no title is set on the label here.
			this.labelBlock.setTitleExpression(new McTitleExpression(referenceSpec.get().getTitle().asString()));
		}

		boolean hasSupplementBlock = hasSupplementBlock(referenceSpec);

		if(!hasSupplementBlock){
			// The element definition is switched before any block is added, so layout uses the
			// definition for this element type without a supplement field.
			useElementDefinitionWithoutSupplementBlock();
		}

		if(hasSupplementBlock) {
			// Blocks are added as supplement, key, label, and the supplement is registered as next
			// visible before the key; both supplement steps share the same flag, so a dropped
			// supplement block is neither added nor registered.
			addBlock(this.supplementFieldBlock, paneState, env);
		}
		addBlock(this.keyFieldBlock, paneState, env);
		addBlock(this.labelBlock, paneState,  env);
		if(hasSupplementBlock) {
			defineAsNextVisibleBlock(this.supplementFieldBlock);
		}
		defineAsNextVisibleBlock(this.keyFieldBlock);

		// Runs last, after the label block has been added to the pane state.
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}

	private void useElementDefinitionWithoutSupplementBlock() {
		MeFormElements elementType = getElementAttributes().getType();
		MiFormElementDefinition formElementDefinitionWithoutSupplementField = McFormElementDefinitions.getReferenceWithoutSupplementFieldDefinitions().getTS(elementType);
		getElementAttributes().overrideElementDefinition(formElementDefinitionWithoutSupplementField);
	}

	private boolean hasSupplementBlock(MiOpt<MiReferenceSpec> referenceSpec) {
		// Example: no description source and a spec without a supplement field gives false; a
		// description source alone, or a defined spec with a defined supplement field, gives true.
		return (!(this.overwrittenDescription) && (!referenceSpec.isDefined() || !referenceSpec.get().getSupplementField().isDefined())) ? false : true;
	}
}
