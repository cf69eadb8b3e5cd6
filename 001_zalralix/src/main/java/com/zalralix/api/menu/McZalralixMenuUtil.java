/*
 * Searches a menu tree depth first, testing each node before its children and the children in
 * order, and returns the first node that matches. A none root gives none without searching.
 */
package com.zalralix.api.menu;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.function.Predicate;

public final class McZalralixMenuUtil {

	private McZalralixMenuUtil() {
	}

	public static MiOpt<MiZalralixMenuNode> lookupMenuNodeByMenuNodeName(final MiOpt<MiZalralixMenuNode> root, final MiKey nodeName) {
		// The root itself is tested first.
		return root.isDefined() ? find(root.get(), node -> node.getName().equalsTS(nodeName)) : McOpt.none();
	}

	/** The first item, depth first, that opens the workspace. */
	public static MiOpt<MiZalralixMenuNode> lookupMenuNodeByWorkspaceName(final MiOpt<MiZalralixMenuNode> root, final MiKey workspaceName) {
		// Group nodes never match here, but their children are still searched, so an item nested
		// under a group is found.
		return root.isDefined() ? find(root.get(), node -> !node.isGroup() && node.getAttributes().getWorkspaceName().equalsTS(workspaceName)) : McOpt.none();
	}

	private static MiOpt<MiZalralixMenuNode> find(final MiZalralixMenuNode node, final Predicate<MiZalralixMenuNode> test) {
		if(test.test(node)) {
			return McOpt.opt(node);
		}
		for(final MiZalralixMenuNode sub : node.getSubNodes()) {
			final MiOpt<MiZalralixMenuNode> found = find(sub, test);
			if(found.isDefined()) {
				return found;
			}
		}
		return McOpt.none();
	}
}
