/*
 * Supplies the window state for the analyzer window, which has no workspaces, menu, actions or
 * layout of its own. Most calls do nothing or return empty values. Only dirtiness and closing do
 * real work: isDirty asks the Java analyzer directly, and close goes through the window model's
 * close request, which asks the user and then shuts the Java analyzer down.
 */
package com.zalralix.client.analyzer;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.common.McWindowLayout;
import com.zalralix.client.window.common.MiWindowLayout;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.Collection;

/**
 * See {@link McAnalyzerWindowStatePluginFactory}. Window state of the analyzer window; most operations are ignored.
 */
public class McAnalyzerWindowState implements MiWindowState4Client, MiWindowState4Gui {
	/**
	 * Unwrapped once at construction; close goes through it, and getAdapter returns it for the
	 * model interface.
	 */
	private final MiWindowModel4State windowModel;

	public McAnalyzerWindowState(final MiWrapFW<MiWindowModel4State, MiFrameworkData> windowModel4StateWrapped, final MiWindowState4Client.MiCallback clientCallback) {
		this.windowModel = windowModel4StateWrapped.unwrap();
	}

	@Override
	public void addListener(final MiListener listener) {
		// ignore
	}

	@Override
	public void removeListener(final MiListener listener) {
		// ignore
	}

	@Override
	public Object getAdapter(final Class adapterType) {
		// Only these two adapter types are answered; any other type gives null, so callers must
		// check the result.
		if (adapterType == MiWindowState4Client.class) {
			return this;
		}
		if (adapterType == MiWindowModel4State.class) {
			return this.windowModel;
		}
		return null;
	}

	@Override
	public MiWrap<MiWindowState4Gui> getWindowState4Gui() {
		return new McWrap<>(this);
	}

	@Override
	public void closeActiveWorkspace() {
		// ignore
	}

	@Override
	public boolean isDirty() {
		// Dirtiness comes straight from the Java analyzer, since this window tracks no workspace
		// models that could be dirty.
		return McAnalyzerCommands.isDirtyJavaAnalyzer();
	}

	@Override
	public void close() {
		// Empty lists are passed because there are no workspace models; the model ignores them and
		// runs its close request, which asks the user through an OK/Cancel dialog and has a
		// post-GUI step that forces the Java analyzer to shut down.
		this.windowModel.saveAllEditorsAndCloseClient(McTypeSafe.<MiIdentifier> emptyList(), McTypeSafe.<MiIdentifier> emptyList());
	}

	@Override
	public Collection<MiAction> getActions() {
		return McTypeSafe.createArrayList();
	}

	@Override
	public void requestFocus() {
		// ignore
	}

	@Override
	public Iterable<MiWindowState4Gui.MiWindowWorkspace> getWindowStateWorkspaces() {
		return McTypeSafe.<MiWindowState4Gui.MiWindowWorkspace> emptyList();
	}

	@Override
	public MiText getTitle() {
		// An empty title and an undefined ID, matching the model, which also reports an undefined
		// ID.
		return McText.empty();
	}

	@Override
	public MiIdentifier getId() {
		return McIdentifier.undefined();
	}

	@Override
	public void addWindowWorkspaceState(final MiWorkspaceLink workspaceLink, final boolean replace, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// ignore
	}

	@Override
	public MiOpt<MiWindowState4Gui.MiMenu> getMenu() {
		return McOpt.none();
	}

	@Override
	public void registerCallback(final MiWindowState4Gui.MiCallback callback) {
		// ignore
	}

	@Override
	public void changeActiveWorkspace() {
		// ignore
	}

	@Override
	public MiWindowLayout loadLayout() {
		// The shared empty layout is returned, so no saved layout is restored, which matches
		// saveLayout storing nothing.
		return McWindowLayout.EMPTY;
	}

	@Override
	public void saveLayout(final MiWindowLayout windowLayout) {
		// no need to save anything
	}
}
