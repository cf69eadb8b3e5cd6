/*
 * Creates the pane view of a field from its parsed description and a pane callback.
 */
package com.zalralix.client.field.model;

import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.util.MiWrap;

import jaxb.mdsl.structure.XField;

public interface MiFieldModelFactory {
	MiFieldModel4Pane createField(XField xField, MiFieldModel4Pane.MiCallback callback, MiWrap<MiFieldProxy4Model> fieldProxy);
}
