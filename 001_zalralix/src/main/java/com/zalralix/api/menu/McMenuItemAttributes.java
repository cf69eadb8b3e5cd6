/*
 * Immutable description of one menu entry: its name, the workspace it opens, title, icon, plugin
 * and whether it is a group or an item. The five-argument constructor gives an undefined plugin
 * id. isGroup and isItem both test the stored type, so a null type makes both false.
 */
package com.zalralix.api.menu;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

/**
 * What a menu entry shows and opens: a group of entries, or an item that opens a workspace.
 */
public final class McMenuItemAttributes {

	public enum MenuType {
		GROUP, ITEM
	}

	private final MiKey name;
	private final MiKey workspaceName;
	private final MiText title;
	private final MiKey icon;
	private final MenuType type;
	private final MiPluginId pluginId;

	public McMenuItemAttributes(final MiKey name, final MiKey workspaceName, final MiText title, final MiKey icon, final MenuType type) {
		this(name, workspaceName, title, icon, type, McPluginId.undefined());
	}

	public McMenuItemAttributes(final MiKey name, final MiKey workspaceName, final MiText title, final MiKey icon, final MenuType type,
			final MiPluginId pluginId) {
		this.name = name;
		this.workspaceName = workspaceName;
		this.title = title;
		this.icon = icon;
		this.type = type;
		this.pluginId = pluginId;
	}

	public MiKey getName() {
		return this.name;
	}

	public MiKey getWorkspaceName() {
		return this.workspaceName;
	}

	public MiText getTitle() {
		return this.title;
	}

	public MiKey getIcon() {
		return this.icon;
	}

	public MiPluginId getPluginId() {
		return this.pluginId;
	}

	public boolean isGroup() {
		return this.type == MenuType.GROUP;
	}

	public boolean isItem() {
		return this.type == MenuType.ITEM;
	}
}
