/*
 * A hash map from McKeyTree names to workspace panes. It adds lookups by plain MiKey that wrap the
 * key with McKeyTree.create. Its toString groups names under the pane they map to, for trace
 * logging.
 */
package com.zalralix.client.workspace.model.local.model.semantics;

import com.zalralix.api.parsers.workspace.MiNamePaneMap;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.util.McKeyTree;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.MiSet;

public final class McNamePaneMap extends McTypeSafeMap<McKeyTree, MiWorkspacePane> implements MiNamePaneMap<McKeyTree, MiWorkspacePane> {

	private static final long serialVersionUID = 1L;

	public static McNamePaneMap create() {
		return new McNamePaneMap();
	}

	private McNamePaneMap() {
		super(McTypeSafe.<McKeyTree, MiWorkspacePane> createHashMap());
	}

	/**
	 * Wraps the MiKey in a McKeyTree so callers can look up a pane without building the tree key
	 * themselves.
	 */
	public MiWorkspacePane getTS(final MiKey key) {
		return getTS(McKeyTree.create(key));
	}

	public MiOpt<MiWorkspacePane> getOptTS(final MiKey key) {
		return getOptTS(McKeyTree.create(key));
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("\nName->pane-map[size:");
		sb.append(size());
		sb.append("]\n");

		// Tracks panes already printed, so each pane heading appears once. Every pane then scans
		// all keys, which costs quadratic time in the map size.
		final MiSet<MiWorkspacePane> set = McTypeSafe.<MiWorkspacePane> createHashSet();
		int count1 = 0;
		for (final McKeyTree checkKey : keySet()) {
			final MiWorkspacePane checkPane = getTS(checkKey);
			if (!set.containsTS(checkPane)) {
				// The counter is post-incremented against 25, so at most 26 panes are printed. The
				// 27th appends "====" and stops; the inner loop caps names per pane the same way
				// with "::::".
				if (count1++ > 25) {
					sb.append("====\n");
					break;
				}

				set.add(checkPane);

				sb.append(checkPane.toString());
				sb.append(": \n");
				int count2 = 0;
				for (final McKeyTree key : keySet()) {
					final MiWorkspacePane pane = getTS(key);
					// Compares panes by identity, not by equals.
					if (pane == checkPane) {
						if (count2++ > 25) {
							sb.append("::::\n");
							break;
						}

						sb.append("  ");
						sb.append(key.toString());
						sb.append(",\n");
					}
				}
			}
		}
		sb.append("/Name->pane-map[size:");
		sb.append(size());
		sb.append("]\n");
		return sb.toString();
	}

}
