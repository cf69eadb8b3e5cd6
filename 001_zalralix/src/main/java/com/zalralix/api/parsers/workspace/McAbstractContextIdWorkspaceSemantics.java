package com.zalralix.api.parsers.workspace;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.HashSet;
import java.util.Set;

/**
 * Semantics that give every pane a context id unique within the workspace: its name, or its name with "#2", "#3", ...
 * for later panes of the same name (e.g. in workspaces included twice).
 */
public abstract class McAbstractContextIdWorkspaceSemantics<R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase>
		implements MiWorkspaceSemantics<R, C, B, P, N> {

	private final Set<String> contextIds = new HashSet<>();

	protected void initializeComponent(final MiOpt<P> component, final MiComponentAttributes<P> attributes) {
		if(component.isNone() || !(attributes instanceof McComponentAttributes)) {
			return;
		}
		final String base = attributes.getName().isDefined() ? attributes.getName().asCanonical() : "";
		String id = base;
		for(int i = 2; !this.contextIds.add(id); i++) {
			id = base + "#" + i;
		}
		((McComponentAttributes<P>)attributes).assignContextId(McKey.key(id));
	}

	protected void initializeClump(final MiOpt<C> clump) {
		if(clump.isNone()) {
			throw McError.create("Clump not created");
		}
	}

	protected void initializeBranch(final MiOpt<B> branch, final MiOpt<P> component) {
		if(branch.isDefined() && component.isNone()) {
			throw McError.create("Branch without a pane");
		}
	}

}
