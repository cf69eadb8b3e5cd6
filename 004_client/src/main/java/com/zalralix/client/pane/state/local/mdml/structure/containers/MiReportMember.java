/*
 * Declares report syntax nodes: a branch of report members, a conditional whose branches are such
 * branches, and a control bar with no members.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;

public interface MiReportMember extends MiSyntaxNode {

	interface MiReportMemberBranch extends MiReportMember, MiBranch<MiReportMember> {}

	interface MiReportConditional extends MiReportMember, MiConditional<MiReportConditional.MiBranch> {

		public interface MiBranch extends MiReportMemberBranch, MiSyntaxBranch<MiReportMember> {}

	}

	interface MiControlBar extends MiReportMember {}

}
