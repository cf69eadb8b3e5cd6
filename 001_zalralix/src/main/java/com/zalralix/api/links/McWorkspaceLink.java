/*
 * Holds a workspace to open and its pane path from the root to the target. Each link also serves
 * as its own cursor over that path through hasNext, peekNext and next. Links are made by Builder,
 * whose build() marks them defined. completeLink copies the settings through Builder(this) and
 * swaps in a new path with a fresh cursor at zero. equals and hashCode look only at the workspace,
 * target pane, plugin id and pane names, not at titles, icons or pane settings.
 */
package com.zalralix.api.links;

import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

import java.util.ArrayList;
import java.util.List;

public final class McWorkspaceLink extends McAbstractLink implements MiWorkspaceLink {

	private static final long serialVersionUID = 1L;

	private static final String EDITOR_BASED_PLUGIN_ID = "com.zalralix.client.workspace.editor";
	private static final String VIEW_BASED_PLUGIN_ID = "com.zalralix.client.view";

	private final MiKey workspaceName;
	private final MiText title;
	private final MiKey iconName;
	private final MiPluginId pluginId;
	private final MiKey targetPaneName;
	private final boolean tabLink;
	private final List<MiPaneLink> panePath;
	private final boolean defined;
	/**
	 * The cursor is left out of serialization, so a deserialized link starts walking from the
	 * first pane again.
	 */
	private transient int cursor;

	private McWorkspaceLink(final Builder builder, final List<MiPaneLink> panePath, final boolean defined) {
		this.workspaceName = builder.workspaceName;
		this.title = builder.title;
		this.iconName = builder.iconName;
		this.pluginId = builder.pluginId;
		this.targetPaneName = builder.targetPaneName;
		this.tabLink = builder.tabLink;
		// The list is copied, so changing the builder afterwards does not alter this link's path.
		this.panePath = new ArrayList<>(panePath);
		this.defined = defined;
	}

	/** Workspaces shown in editors. */
	public static MiPluginId getEditorBasedPluginId() {
		return McPluginId.create(EDITOR_BASED_PLUGIN_ID);
	}

	/** Workspaces shown in views. */
	public static MiPluginId getViewBasedPluginId() {
		return McPluginId.create(VIEW_BASED_PLUGIN_ID);
	}

	@Override
	public MiKey getWorkspaceName() {
		return this.workspaceName;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiKey getIconName() {
		return this.iconName;
	}

	@Override
	public MiPluginId getWorkspacePluginId() {
		return this.pluginId;
	}

	/** Undefined for workspaces in editors: the default window shows them. */
	@Override
	public MiPluginId getPluginId() {
		// Editor-based workspaces report an undefined plugin, which MiLink reads as the default
		// one. getWorkspacePluginId still returns the stored id.
		return this.pluginId.equalsTS(getEditorBasedPluginId()) ? McPluginId.undefined() : this.pluginId;
	}

	@Override
	public MiKey getTargetPaneName() {
		return this.targetPaneName;
	}

	@Override
	public boolean isTabLink() {
		return this.tabLink;
	}

	@Override
	public Iterable<MiPaneLink> getPanePath() {
		// A copy, so callers cannot alter the path the cursor walks.
		return new ArrayList<>(this.panePath);
	}

	@Override
	public boolean isDefined() {
		// build() always passes true, yet a link with an empty path or undefined workspace name
		// still reports undefined.
		return this.defined && this.workspaceName.isDefined() && !this.panePath.isEmpty();
	}

	@Override
	public boolean isComplete() {
		// Example: with target "c", the path a, b, c is complete and a, b is not.
		if(!this.targetPaneName.isDefined()) {
			return true;
		}
		return !this.panePath.isEmpty() && this.panePath.get(this.panePath.size() - 1).getPaneName().equalsTS(this.targetPaneName);
	}

	/** Panes already on the path keep their settings; an empty list of names gives an undefined link. */
	@Override
	public MiWorkspaceLink completeLink(final Iterable<MiKey> panes) {
		// Example: the old path is a (focused on some record) and b, and the names are a, b, c.
		// The result is the old a and b pane links plus a new bare c. If the old path names a pane
		// twice, the later one wins because the inner loop does not stop at the first match.
		final List<MiPaneLink> path = new ArrayList<>();
		for(final MiKey pane : panes) {
			MiPaneLink paneLink = new McPaneLink.Builder(pane).build();
			for(final MiPaneLink known : this.panePath) {
				if(known.getPaneName().equalsTS(pane)) {
					paneLink = known;
				}
			}
			path.add(paneLink);
		}
		// Builder(this) also copies the old path, but the constructor uses the new one, and an
		// empty new path leaves the result undefined.
		return new McWorkspaceLink(new Builder(this), path, !path.isEmpty());
	}

	@Override
	public synchronized boolean hasNext() {
		return this.cursor < this.panePath.size();
	}

	@Override
	public synchronized MiPaneLink peekNext() {
		return hasNext() ? this.panePath.get(this.cursor) : McPaneLink.empty();
	}

	@Override
	public synchronized MiPaneLink next() {
		// Past the end, next returns the empty pane link and the cursor stays at the path size.
		final MiPaneLink next = peekNext();
		if(hasNext()) {
			this.cursor++;
		}
		return next;
	}

	private List<MiKey> paneNames() {
		final List<MiKey> names = new ArrayList<>();
		for(final MiPaneLink paneLink : this.panePath) {
			names.add(paneLink.getPaneName());
		}
		return names;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McWorkspaceLink)) {
			return false;
		}
		final McWorkspaceLink other = (McWorkspaceLink)obj;
		// Pane names are compared through their lists' string forms, so focus keys and
		// restrictions do not affect equality.
		return this.workspaceName.equalsTS(other.workspaceName) && this.targetPaneName.equalsTS(other.targetPaneName)
				&& this.pluginId.equalsTS(other.pluginId) && paneNames().toString().equals(other.paneNames().toString());
	}

	@Override
	public int hashCode() {
		// Uses only the workspace name, which equals always compares.
		return this.workspaceName.hashCode();
	}

	@Override
	public String toString() {
		return "McWorkspaceLink [" + this.workspaceName + ", target=" + this.targetPaneName + ", path=" + this.panePath + "]";
	}

	public static final class Builder {
		private final MiKey workspaceName;
		private MiText title = McText.undefined();
		private MiKey iconName = McKey.undefined();
		// Workspaces open in editors unless the link names another workspace plugin
		private MiPluginId pluginId = getEditorBasedPluginId();
		private MiKey targetPaneName = McKey.undefined();
		private boolean tabLink;
		private List<MiPaneLink> panePath = new ArrayList<>();

		public Builder(final MiKey workspaceName) {
			this.workspaceName = orUndefined(workspaceName);
		}

		Builder(final MiWorkspaceLink link) {
			this(link.getWorkspaceName());
			this.title = link.getTitle();
			this.iconName = link.getIconName();
			this.pluginId = link.getWorkspacePluginId();
			this.targetPaneName = link.getTargetPaneName();
			this.tabLink = link.isTabLink();
			setPanePath(link.getPanePath());
		}

		public Builder setTitle(final MiText title) {
			this.title = title;
			return this;
		}

		public Builder setIconName(final MiKey iconName) {
			this.iconName = orUndefined(iconName);
			return this;
		}

		public Builder setPluginId(final MiPluginId pluginId) {
			// An undefined id falls back to the editor plugin, matching the field default.
			this.pluginId = pluginId.isDefined() ? pluginId : getEditorBasedPluginId();
			return this;
		}

		public Builder setTargetPaneName(final MiKey paneName) {
			this.targetPaneName = orUndefined(paneName);
			return this;
		}

		/** Opens the workspace in a tab of its own. */
		public Builder setTabLink() {
			this.tabLink = true;
			return this;
		}

		public Builder setPanePath(final Iterable<MiPaneLink> panePath) {
			// Replaces any earlier path instead of appending to it.
			this.panePath = new ArrayList<>();
			for(final MiPaneLink paneLink : panePath) {
				this.panePath.add(paneLink);
			}
			return this;
		}

		public MiWorkspaceLink build() {
			return new McWorkspaceLink(this, this.panePath, true);
		}
	}
}
