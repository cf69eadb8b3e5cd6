/*
 * A table-member presentation branch holding a list of totals and an optional MiColumns that may
 * be absent.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiTotals extends MiPresentationNode.MiBranch<MiTableMember, MiTableMember.MiPresentable> {

	public MiList<MiTableMember.MiTableTotal> getTotals();

	public MiOpt<MiColumns> getColumns();

}
