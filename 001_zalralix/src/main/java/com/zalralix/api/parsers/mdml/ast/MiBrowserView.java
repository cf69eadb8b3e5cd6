package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.MiOpt;

/**
 * A browser view; its children are its url and control bar.
 */
public interface MiBrowserView extends MiAstNode {

	MiExpressionAttribute<McBooleanDataValue> getJavaScript();

	MiExpressionAttribute<McBooleanDataValue> getAutoRefresh();

	MiExpressionAttribute<McBooleanDataValue> getBrowserRefresh();

	/**
	 * The widget shown instead of a page: a call of the widget function with its arguments.
	 */
	MiOpt<MiExpressionAttribute<McStringDataValue>> getWidget();
}
