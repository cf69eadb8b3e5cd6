/*
 * Read access to a total reference: the referenced key, an optional boolean restriction, and an
 * optional style element and style name.
 */
package com.zalralix.client.common.table;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XStyle;

public interface MiTotalRef {

	MiKey getRef();

	MiOpt<MiExpression<McBooleanDataValue>> getRestriction();

	MiOpt<XStyle> getStyleElement();

	MiOpt<String> getStyle();

}
