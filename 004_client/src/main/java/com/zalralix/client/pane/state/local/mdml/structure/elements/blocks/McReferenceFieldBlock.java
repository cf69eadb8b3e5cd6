/*
 * Field block for reference-variant elements. When no field name is configured, updateBlock looks
 * up the reference spec by the element's foreign key and takes the title and field name from it
 * before delegating to McFieldBlock.updateBlock.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;

final public class McReferenceFieldBlock extends McFieldBlock {
	public static McReferenceFieldBlock createReferenceField(
			final MiBlockAttributes blockAttributes) {
		return new McReferenceFieldBlock(blockAttributes);
	}

	/**
	 * Remains McText.undefined() when a field name was configured or no reference spec was found
	 * for the foreign key.
	 */
	private MiText title = McText.undefined();

	public MiText getTitle() {
		return this.title;
	}

	private McReferenceFieldBlock(final MiBlockAttributes blockAttributes) {
		super(blockAttributes);
	}

	@Override
	public MiBlock updateBlock(final MiPaneStateZalralix.MiFieldBuilder paneState, final MiEvaluationContext env) {
		// Fails for any element type that is not a reference variant.
		McAssert.assertTrue(this.getAttrs().getElementAttributes().getType().isReferenceVariant(), "This method can only be invoked on reference fields");
		// Without a field name, the title and field name are taken from the reference spec
		if (this.getAttrs().getFieldName().isUndefined()) {
			final MiKey foreignKey = this.getAttrs().getElementAttributes().getForeignKey();
			final MiOpt<MiReferenceSpec> ref = paneState.getReferenceSpec(foreignKey);
			if (ref.isDefined()) {
				this.title = ref.get().getTitle();
				// A FIELD1 block shows the reference's key field, and every other block type shows
				// its supplement field.
				if (this.getBlockType() == MeBlock.FIELD1) {
					this.setFieldName(ref.get().getKeyField());
				} else {
					this.setFieldName(ref.get().getSupplementField());
				}
			}
		}
		// Runs after the field name is set, so the superclass builds the field with the derived
		// name.
		return super.updateBlock(paneState, env);
	}

	public static McFieldBlock create(final MiBlockAttributes attributes) {
		// Same as createReferenceField, but returns the value as an McFieldBlock.
		return createReferenceField(attributes);
	}
}
