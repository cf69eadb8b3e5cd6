/*
 * Builds a labelled field block for a calendar form element and can hang an extra selection-source
 * field off that field. The constructor needs the super call to run first, because it derives the
 * label and field attributes from the element attributes and style node the superclass provides.
 * It also reads the selection source key from the XML definition. In doCreateElement, the blocks
 * are added, then the selection source is attached, then the field block is marked as the next
 * visible block, and finally the label's title function is added.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.local.MiPaneFieldState;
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
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XCalendar;

/**
 * Local cache of the form element Calendar, with an optional selection source field attached to its field.
 */
public final class McCalendarElement extends McFormElement implements MiFormGroupMember.MiCalendarElement {

	// Rendering blocks:
	final MiBlock fieldBlock;
	/**
	 * Bound to fieldBlock, so the label belongs to the calendar field.
	 */
	final MiBlock labelBlock;

	// Attached source:
	private final MiKey selectionSource;

	public McCalendarElement(final XCalendar xCalendar, final MiOpt<MiRulerAttributes> parentRulerAttributes, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(xCalendar, parentRulerAttributes, McElementAttributes.create(xCalendar, layoutContext), parentStyleNode);
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(xCalendar, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		final MiBlockAttributes fieldAttrs = McBlockAttributes.create(xCalendar, MeBlock.FIELD, getElementAttributes(), getMyStyleNode());

		setTitleExpression(labelAttrs.getTitleExpression());

		// This key may be undefined; attachSelectionSource checks it before using it.
		selectionSource = McKey.key(xCalendar.getSelectionSource());

		fieldBlock = McFieldBlock.create(fieldAttrs);
		// The fixed label size falls back to false when the ruler attributes leave it unset.
		labelBlock = McLabelBlock.create(labelAttrs, fieldBlock, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env)
	{
		addBlock(fieldBlock, paneState, env);
		addBlock(labelBlock, paneState, env);

		// Runs after the blocks are added and reads its field from fieldBlock.
		attachSelectionSource(paneState);

		defineAsNextVisibleBlock(fieldBlock);

		addTitleFunctionForBlockLabel(labelBlock, paneState);
	}

	/**
	 * Nothing is attached unless the selection source key is defined and the field block has a
	 * field. When both hold, the pane state's field builder creates a field state for the key with
	 * this element's attributes. That state is then registered on the main field as its
	 * SELECTION_SOURCE secondary parameter.
	 */
	private void attachSelectionSource(final MiPaneStateZalralix paneState) {
		if (selectionSource.isDefined()) {
			final MiOpt<MiPaneFieldState> field = fieldBlock.getField();
			if (field.isDefined()) {
				final MiPaneFieldState selectionSourceField = paneState.getFieldBuilder().createPaneField(selectionSource, getElementAttributes());
				field.get().addParameterFieldState(MeSecondaryFieldType.SELECTION_SOURCE, selectionSourceField);
			}
		}
	}

}
