/*
 * Declares the syntax nodes that can appear inside a browser: a URL node and a control bar, both
 * read through an MiEvaluationContext. It also declares branch, scope and conditional nodes that
 * hold further browser members, so a browser definition can nest and choose among groups of
 * members.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;

public interface MiBrowserMember extends MiSyntaxNode {

	public interface MiBrowserUrl extends MiBrowserMember {
		public MiKey getURL(MiEvaluationContext context);
	}

	public interface MiControlBar extends MiBrowserMember {
		public boolean isNavigationEnabled(MiEvaluationContext context);

		public boolean isAddressBarEnabled(MiEvaluationContext context);

		public boolean isStatusBarEnabled(MiEvaluationContext context);

		public boolean isProgressBarEnabled(MiEvaluationContext context);
	}

	public interface MiBrowserMemberBranch extends MiBrowserMember, MiBranch<MiBrowserMember> {}

	public interface MiBrowserScope extends MiBrowserMember, MiScope<MiBrowserMember>, MiBrowserMemberBranch {}

	/**
	 * Inside this interface, MiBranch means the nested type below. That type is both a browser
	 * member branch and a syntax branch, so a chosen branch can be walked like any other browser
	 * container.
	 */
	public interface MiBrowserConditional extends MiBrowserMember, MiConditional<MiBrowserConditional.MiBranch> {

		public interface MiBranch extends MiBrowserMemberBranch, MiSyntaxBranch<MiBrowserMember> {}

	}

}
