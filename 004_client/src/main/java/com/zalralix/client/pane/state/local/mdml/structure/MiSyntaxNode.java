/*
 * Defines the contract for nodes of a named syntax tree: every node exposes its key, looks up a
 * descendant by expected type and name, and accepts either a value-returning or a void visitor.
 * Branch nodes also own a typed child list and can take children one at a time, in bulk, or as
 * conditional branches, and can report their children filtered by class.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiSyntaxNode {

	MiKey getName();

	<T> MiOpt<T> getDescendant(Class<T> type, MiKey name);

	<RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor);

	void acceptVoid(MiMdmlVoidVisitor visitor);

	public interface MiChildList<CHILD extends MiSyntaxNode> extends MiList<CHILD> {}

	public interface MiBranch<SCHILD extends MiSyntaxNode> extends MiSyntaxNode {
		public MiChildList<SCHILD> getSyntaxChildren();

		public void addSyntaxChild(SCHILD child);

		public void addSyntaxChildren(MiList<? extends SCHILD> children);

		public void addConditionalBranchSyntaxChild(MiConditional.MiSyntaxBranch<SCHILD> conditionalChild);

		public <T extends SCHILD> MiList<T> yieldChildrenOfType(final Class<T> cls);
	}

}
