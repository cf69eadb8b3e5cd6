/*
 * Persists and restores the open workspaces of a window model through a metadata context. Each
 * open workspace gets a numeric instance name. Its workspace name, plugin id, icon, menu node name
 * and auto flag are each stored under a namespace key combined with that instance name.
 * pushMetadataForOpenWorkspaces clears the name namespace, rewrites every workspace and also
 * stores the largest instance id, which generateMetadataInstanceName increments to hand out the
 * next name. On restore, getOpenWorkspaceInstanceNames lists the stored instances, filtered by a
 * preference, and the pull methods read back each instance's values.
 */
package com.zalralix.client.window.model.local.model;

import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.preferences.McMetadataPreferencePage;
import com.zalralix.client.window.model.local.McWindowModelMetadataKeys;
import com.zalralix.client.window.model.local.windowworkspace.MiWindowWorkspaceModel;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataDefaultValueProvider;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * This class consolidates and encapsulates all metadata stored in the McWindowModel
 */
class McWindowModelMetadataManager {

	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	private final static MiMetadataDefaultValueProvider DEFAULT_ICON_PROVIDER = McMetadataDefaultValueProvider.empty();

	/**
	 * These providers are empty, so a pull with no stored value gives a key that callers must
	 * check with isDefined before use.
	 */
	private final static MiMetadataDefaultValueProvider DEFAULT_WORKSPACE_NAME_PROVIDER = McMetadataDefaultValueProvider.empty();
	private final static MiMetadataDefaultValueProvider DEFAULT_WORKSPACE_PLUGIN_ID_PROVIDER = McMetadataDefaultValueProvider.empty();

	private final static MiMetadataDefaultValueProvider DEFAULT_WORKSPACE_MENU_NODE_PROVIDER = McMetadataDefaultValueProvider.empty();
	/**
	 * A workspace with no stored auto flag is read back as not auto.
	 */
	private final static MiMetadataDefaultValueProvider DEFAULT_WORKSPACE_IS_AUTO = McMetadataDefaultValueProvider.create(false);

	/**
	 * Instance ids count up from this base, so the first generated instance name is "1".
	 */
	private final static long DEFAULT_PREV_INSTANCE_ID = 0;
	private static final MiMetadataDefaultValueProvider DEFAULT_PREV_INSTANCE_ID_PROVIDER = McMetadataDefaultValueProvider.create(DEFAULT_PREV_INSTANCE_ID);

	//-----------------------------------------------------------------------------------------------------------------
	// MEMBER VARIABLES
	//-----------------------------------------------------------------------------------------------------------------

	private final MiMetadataContext metadataContext;

	//-----------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//-----------------------------------------------------------------------------------------------------------------

	public McWindowModelMetadataManager(final MiMetadataContext metadataContext) {
		// All persisted state lives in this context; the manager keeps nothing else between calls.
		this.metadataContext = metadataContext;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC FACING API
	//-----------------------------------------------------------------------------------------------------------------

	public Iterable<MiKey> getOpenWorkspaceInstanceNames() {
		// Every workspace name is stored directly under the instances namespace, so enumerating
		// that namespace yields the instance names of the workspaces pushed last.
		final Iterable<MiKey> instanceNameCandidates = this.metadataContext.enumerateMetadataNames(
			McWindowModelMetadataKeys.WORKSPACE_INSTANCES_NAMESPACE);

		final MiList<MiKey> instanceNames = McTypeSafe.createArrayList();
		for(final MiKey instanceName : instanceNameCandidates) {
			// The preference is read for each candidate. When restoring is disabled, only
			// instances whose stored plugin id matches the view-based plugin id are kept; all
			// others are skipped.
			if(McMetadataPreferencePage.getPreferenceProvider().isWorkspaceRestoringDisabled()) {
				// this means that only workspaces explicitly force restored is returned
				if(!isForceRestored(instanceName)) {
					// unknown/normal workspace should not be opened
					continue;
				}
			}
			instanceNames.add(instanceName);
		}
		return instanceNames;
	}

	private boolean isForceRestored(final MiKey instanceName) {
		final MiKey pullPluginIdMetadata = pullPluginIdMetadata(instanceName);
		// The plugin id was stored as a string, so it is compared as its canonical string against
		// the string form of the view-based plugin id.
		return pullPluginIdMetadata.asCanonical().equals(McWorkspaceLink.getViewBasedPluginId().asString());
	}

	public void pushMetadataForOpenWorkspaces(final MiList<MiWindowWorkspaceModel> workspaces) {
		// Clearing first removes the names of workspaces that are no longer open, so they drop out
		// of getOpenWorkspaceInstanceNames before the current list is written.
		clearMetadataForOpenWorkspaces();
		doPushMetadataForOpenWorkspaces(workspaces);
	}

	private void doPushMetadataForOpenWorkspaces(final MiList<MiWindowWorkspaceModel> workspaces) {
		// Starts at the base id. With an empty list the loop never pushes the counter, so the
		// stored value stays as it was.
		Long lastInstanceId = DEFAULT_PREV_INSTANCE_ID;
		for(final MiWindowWorkspaceModel workspace : workspaces) {
			final MiKey instanceName = pushAllMetadataForOpenWorkspace(workspace);
			// following is a bit hacky to carry information of last instance id over sessions
			final Long instanceId = Long.parseLong(instanceName.asCanonical());
			// Running maximum. For example, for instances "3", "7" and "5" the values pushed are
			// 3, 7 and 7. The stored counter ends as the largest open id, even if a higher id was
			// generated earlier.
			lastInstanceId = Math.max(instanceId, lastInstanceId);
			this.metadataContext.pushMetadata(McWindowModelMetadataKeys.LAST_WORKSPACE_INSTANCE_ID, McMetadataValue.create(lastInstanceId), MeMetadataPushPolicy.NO_DEFAULT);
		}
	}

	public MiKey generateMetadataInstanceName() {
		// Reads the counter that this method and doPushMetadataForOpenWorkspaces both write, with
		// the base id as the default.
		final MiMetadataValue value = this.metadataContext.pullMetadata(McWindowModelMetadataKeys.LAST_WORKSPACE_INSTANCE_ID, DEFAULT_PREV_INSTANCE_ID_PROVIDER);
		// If the stored value cannot be read as a long, counting restarts from the base. For
		// example, a stored 7 gives nextId 8, and nothing stored gives 1.
		final long nextId = value.toLong().getElse(DEFAULT_PREV_INSTANCE_ID) + 1;
		final MiKey workspaceInstance = McKey.key(Long.toString(nextId));
		// The counter is written back as the canonical string of the new key, so the next call
		// continues from 8 in the example. The push method, by contrast, stores it as a Long.
		this.metadataContext.pushMetadata(McWindowModelMetadataKeys.LAST_WORKSPACE_INSTANCE_ID, McMetadataValue.create(workspaceInstance.asCanonical()), MeMetadataPushPolicy.NO_DEFAULT);
		return workspaceInstance;
	}

	public MiOpt<MiWorkspaceLink> pullWorkspaceLink(final MiKey instanceName) {
		// The workspace name marks an instance as present. Without it, no link is built and the
		// icon and plugin id are not read.
		final MiKey workspaceName = pullWorkspacesNameMetadata(instanceName);
		if(workspaceName.isDefined()) {
			final MiWorkspaceLink link = buildLinkFromMetadata(instanceName, workspaceName);
			return McOpt.opt(link);
		} else {
			return McOpt.none();
		}
	}

	private MiWorkspaceLink buildLinkFromMetadata(final MiKey instanceName, final MiKey workspaceName) {
		// The icon and plugin id are optional. Each is set only when a stored value exists;
		// otherwise the builder's own defaults apply.
		final McWorkspaceLink.Builder builder = new McWorkspaceLink.Builder(workspaceName);
		final MiKey icon = pullIconMetadata(instanceName);
		if(icon.isDefined()) {
			builder.setIconName(icon);
		}
		final MiKey pluginIdKeyString = pullPluginIdMetadata(instanceName);
		if(pluginIdKeyString.isDefined()) {
			// The plugin id is persisted as a plain string and rebuilt into a plugin id here.
			final MiPluginId pluginId = McPluginId.create(pluginIdKeyString.asCanonical());
			builder.setPluginId(pluginId);
		}
		return builder.build();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR ALL OPEN WORKSPACES
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Pushes all metadata for the provided workspace
	 *
	 * @param workspace The workspace model for which the metadata is collected from and pushed to persistent storage under its
	 *            metadata instance name.
	 *
	 * @return The metadata instance name of the workspace
	 */
	private MiKey pushAllMetadataForOpenWorkspace(final MiWindowWorkspaceModel workspace) {
		// The link and the instance name come from the workspace model. Every value below is
		// stored under its own namespace, keyed by this instance name.
		final MiWorkspaceLink workspaceLink = workspace.getWorkspaceLink();
		final MiKey instanceName = workspace.getMetadataInstanceName();
		final MiKey workspaceName = workspaceLink.getWorkspaceName();
		pushWorkspaceNameMetadata(instanceName, workspaceName);

		final MiPluginId pluginId = workspaceLink.getWorkspacePluginId();
		pushPluginIdMetadata(instanceName, pluginId);

		// When the current theme hides menu item icons, the transparent 16x16 icon is stored
		// instead of the link's icon, and links later rebuilt from metadata carry that transparent
		// icon.
		final MiKey iconName = McThemeManager.getInstance().getCurrentTheme().getMenu().showItemIcons() ? workspaceLink.getIconName() : MeGeneralIconsProvider.TRANSPARENT_16x16.get();
		pushIconMetadata(instanceName, iconName);

		final MiOpt<MiZalralixMenuNode> menuNode = workspace.getMenuNode();
		// The menu node name is pushed only when the workspace has a menu node.
		if(menuNode.isDefined()) {
			final MiKey menuNodeName = menuNode.get().getName();
			pushMenuNodeMetadata(instanceName, menuNodeName);
		}

		final boolean isAuto = workspace.isAuto();
		pushIsAutoMetadata(instanceName, isAuto);

		return instanceName;
	}

	private void clearMetadataForOpenWorkspaces() {
		// Only the instances namespace is named here; it holds the workspace names that mark which
		// instances exist.
		this.metadataContext.removeMetadata(McWindowModelMetadataKeys.WORKSPACE_INSTANCES_NAMESPACE, MeMetadataRemovePolicy.KEEP_DEFAULTS);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR ICON
	//-----------------------------------------------------------------------------------------------------------------

	private MiKey pullIconMetadata(final MiKey instanceName) {
		final MiMetadataKey iconKey = getIconMetadataKey(instanceName);
		final MiMetadataValue iconValue = this.metadataContext.pullMetadata(iconKey, DEFAULT_ICON_PROVIDER);
		// With the empty default, the returned key is undefined when no icon was stored.
		return iconValue.toKeyString();
	}

	private void pushIconMetadata(final MiKey instanceName, final MiKey iconName) {
		final MiMetadataKey iconKey = getIconMetadataKey(instanceName);
		final MiMetadataValue iconValue = McMetadataValue.create(iconName);
		this.metadataContext.pushMetadata(iconKey, iconValue, MeMetadataPushPolicy.NO_DEFAULT);
	}

	private MiMetadataKey getIconMetadataKey(final MiKey instanceName) {
		return McMetadataKey.create(McWindowModelMetadataKeys.WORKSPACE_ICON_NAMESPACE, instanceName);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR MENU NODE
	//-----------------------------------------------------------------------------------------------------------------

	private void pushMenuNodeMetadata(final MiKey instanceName, final MiKey menuNodeName) {
		final MiMetadataKey menuNodeKey = getMenuNodeMetadataKey(instanceName);
		final MiMetadataValue menuNodeValue = McMetadataValue.create(menuNodeName);
		this.metadataContext.pushMetadata(menuNodeKey, menuNodeValue, MeMetadataPushPolicy.NO_DEFAULT);
	}

	/**
	 * Returns an undefined key when no menu node name was stored for the instance, since its
	 * default provider is empty.
	 */
	public MiKey pullMenuNodeMetadata(final MiKey instanceName) {
		final MiMetadataKey menuNodeKey = getMenuNodeMetadataKey(instanceName);
		final MiMetadataValue menuNodeValue = this.metadataContext.pullMetadata(menuNodeKey, DEFAULT_WORKSPACE_MENU_NODE_PROVIDER);
		return menuNodeValue.toKeyString();
	}

	private MiMetadataKey getMenuNodeMetadataKey(final MiKey instanceName) {
		return McMetadataKey.create(McWindowModelMetadataKeys.WORKSPACE_MENU_NODE_NAMESPACE, instanceName);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR IS AUTO
	//-----------------------------------------------------------------------------------------------------------------

	private void pushIsAutoMetadata(final MiKey instanceName, final boolean isAuto) {
		final MiMetadataKey isAutoKey = getIsAutoMetadataKey(instanceName);
		final MiMetadataValue isAutoValue = McMetadataValue.create(isAuto);
		this.metadataContext.pushMetadata(isAutoKey, isAutoValue, MeMetadataPushPolicy.NO_DEFAULT);
	}

	public boolean pullIsAutoMetadata(final MiKey instanceName) {
		final MiMetadataKey menuNodeKey = getIsAutoMetadataKey(instanceName);
		final MiMetadataValue menuNodeValue = this.metadataContext.pullMetadata(menuNodeKey, DEFAULT_WORKSPACE_IS_AUTO);
		// Yields false when no flag was stored, through DEFAULT_WORKSPACE_IS_AUTO.
		return menuNodeValue.toBoolean();
	}

	private MiMetadataKey getIsAutoMetadataKey(final MiKey instanceName) {
		return McMetadataKey.create(McWindowModelMetadataKeys.WORKSPACE_IS_AUTO_NAMESPACE, instanceName);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR PLUGIN ID
	//-----------------------------------------------------------------------------------------------------------------

	private MiKey pullPluginIdMetadata(final MiKey instanceName) {
		final MiMetadataKey pluginIdKey = getPluginMetadataKey(instanceName);
		final MiMetadataValue pluginIdValue = this.metadataContext.pullMetadata(pluginIdKey, DEFAULT_WORKSPACE_PLUGIN_ID_PROVIDER);
		return pluginIdValue.toKeyString();
	}

	private void pushPluginIdMetadata(final MiKey instance, final MiPluginId pluginId) {
		final MiMetadataKey pluginIdKey = getPluginMetadataKey(instance);
		// Stored as the plugin id's string form. The pull side reads it back as a key string and
		// isForceRestored compares its canonical form.
		final MiMetadataValue pluginIdValue = McMetadataValue.create(pluginId.asString());
		this.metadataContext.pushMetadata(pluginIdKey, pluginIdValue, MeMetadataPushPolicy.NO_DEFAULT);

	}

	private MiMetadataKey getPluginMetadataKey(final MiKey instanceName) {
		return McMetadataKey.create(McWindowModelMetadataKeys.WORKSPACE_PLUGIN_IDS_NAMESPACE, instanceName);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// METADATA FOR WORKSPACE NAME
	//-----------------------------------------------------------------------------------------------------------------

	private MiKey pullWorkspacesNameMetadata(final MiKey instanceName) {
		final MiMetadataKey openWorkspaceKey = getWorkspaceNameMetadataKey(instanceName);
		final MiMetadataValue openWorkspaceNameValue = this.metadataContext.pullMetadata(openWorkspaceKey, DEFAULT_WORKSPACE_NAME_PROVIDER);
		return openWorkspaceNameValue.toKeyString();
	}

	private void pushWorkspaceNameMetadata(final MiKey instanceName, final MiKey workspaceName) {
		final MiMetadataKey openWorkspaceKey = getWorkspaceNameMetadataKey(instanceName);
		final MiMetadataValue openWorkspaceValue = McMetadataValue.create(workspaceName);
		this.metadataContext.pushMetadata(openWorkspaceKey, openWorkspaceValue, MeMetadataPushPolicy.NO_DEFAULT);
	}

	private MiMetadataKey getWorkspaceNameMetadataKey(final MiKey instanceName) {
		// The workspace name shares its namespace with the instance list itself. Pushing a name is
		// therefore what makes an instance appear in getOpenWorkspaceInstanceNames, and clearing
		// this namespace is what removes it.
		return McMetadataKey.create(McWindowModelMetadataKeys.WORKSPACE_INSTANCES_NAMESPACE, instanceName);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// toString()
	//-----------------------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Returns a fixed name, without any of the context's contents.
		return "McWindowModelMetadataManager";
	}

}
