package com.zalralix.api.links;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.MiPluginId;

/**
 * A workspace to open and the path of panes to its target pane. Applying the link walks the path with
 * {@link #hasNext()}/{@link #next()}.
 */
public interface MiWorkspaceLink extends MiLink {

	MiKey getWorkspaceName();

	MiText getTitle();

	MiKey getIconName();

	MiPluginId getWorkspacePluginId();

	MiKey getTargetPaneName();

	boolean isTabLink();

	/** A workspace and a pane path to apply. */
	boolean isDefined();

	/** The pane path reaches the target pane (or there is no target). */
	boolean isComplete();

	/** This link with the pane path given by the pane names from the root to the target. */
	MiWorkspaceLink completeLink(Iterable<MiKey> panes);

	boolean hasNext();

	MiPaneLink peekNext();

	/** The next pane link; an empty one past the end. */
	MiPaneLink next();

	Iterable<MiPaneLink> getPanePath();
}
