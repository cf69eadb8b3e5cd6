/*
 * Read access to the resolved attributes of one form element: its type, format, layout flags,
 * ruler and keys, and the form element definition in use. Optional values come back as MiOpt, so
 * callers must supply their own default when an attribute is unset.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeFormat;
import com.zalralix.expression.MiExpression;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiElementAttributes {
	MeFormElements getType();

	MeMdmlTypeFormat getFormat();

	/**
	 * Mandatory and closed states are expressions, so they are evaluated at run time, while the
	 * plain Boolean flags below are fixed.
	 */
	MiOpt<MiExpression<McBooleanDataValue>> isMandatory();

	MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate();

	MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate();

	MiOpt<Boolean> isFrame();

	MiOpt<Boolean> isUnaligned();

	MiOpt<Boolean> isRequired();

	MiOpt<Boolean> isHidden();

	MiOpt<Boolean> isAutoSubmit();

	MiKey getRulerName();

	MiOpt<MeSizeHint> getSize();

	MiKey getName();

	MiKey getForeignKey();

	/**
	 * McReferenceElement calls this to swap in the definition without a supplement field when its
	 * reference has none.
	 */
	void overrideElementDefinition(MiFormElementDefinition formElementDefinition);

	MiLayoutContext getLayoutContext();

	MeGuiValueType getGuiType();

	MiFormElementDefinition getFormElementDefinition();
}
