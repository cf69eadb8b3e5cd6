/*
 * A presentation branch of table members that lists its table columns. It holds two optional
 * boolean expressions, for closed create and closed update, and an empty MiOpt means that
 * expression is absent.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiColumns extends MiPresentationNode.MiBranch<MiTableMember, MiTableMember.MiPresentable> {

	public MiList<MiTableMember.MiTableColumn> getFields();

	public MiOpt<MiExpression<McBooleanDataValue>> getClosedCreate();

	public MiOpt<MiExpression<McBooleanDataValue>> getClosedUpdate();

}
