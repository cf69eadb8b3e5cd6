package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * The actions of a layout member: the overridden actions are its children; the excluded ones and the order stand apart.
 */
public interface MiActions extends MiAstNode {

	/**
	 * Whether every available action is shown, not only the listed ones.
	 */
	MiExpressionAttribute<McBooleanDataValue> getAll();

	MiOpt<MiExclude> getExclude();

	MiOpt<MiActionsOrder> getOrder();

	/**
	 * The group names in the order in which groups collapse when space runs short.
	 */
	MiList<MiKey> getCollapseOrder();
}
