package com.zalralix.api.parsers.mdml.style;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * A use of a named style with its arguments, as written in a style attribute.
 */
public interface MiMdmlStyleInvocation {

	MiKey getStyleName();

	MiList<MiExpression<McDataValue>> getArguments();
}
