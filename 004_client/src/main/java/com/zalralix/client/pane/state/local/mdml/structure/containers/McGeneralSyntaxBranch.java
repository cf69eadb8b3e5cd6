package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Static lookup helpers for syntax trees.
 */
public final class McGeneralSyntaxBranch {
	/**
	 * Returns the starting node itself if it has the desired type and, when a name is given, the desired name.
	 * Otherwise returns the first match found by asking each syntax child for a descendant.
	 * @param startingNode - branch to start the search at
	 * @param name - an undefined name implies not interested in a specific name
	 * @return the node, if any, matching the specified criteria
	 */
	public static <T> MiOpt<T> getDescendantProxy(
			final Class<T> clazz, final MiKey name,
			final MiSyntaxNode.MiBranch<? extends MiSyntaxNode> startingNode) {
		// The starting node is checked before its children, so a matching start shadows matching
		// descendants. Children are searched in order and the first match wins.
		final MiOpt<T> proxyAsTypeT = getProxy(clazz, name, startingNode);
		if(proxyAsTypeT.isDefined()) return proxyAsTypeT;
		// Recurse the children
		for(MiSyntaxNode child : startingNode.getSyntaxChildren()) {
			MiOpt<T> childAsTypeT = child.getDescendant(clazz, name);
			if(childAsTypeT.isDefined()) return childAsTypeT;
		}
		return McOpt.none();
	}

	public static <T> MiOpt<T> getProxy(Class<T> clazz, MiKey name, MiSyntaxNode proxySytaxNode) {
		// The cast is guarded by the isAssignableFrom check. An undefined name matches any name.
		if(clazz.isAssignableFrom(proxySytaxNode.getClass()) && (!name.isDefined() || proxySytaxNode.getName().equalsTS(name))) return McOpt.opt((T) proxySytaxNode);
		return McOpt.none();
	}
}
