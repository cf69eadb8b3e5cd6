/*
 * Stands in for a plugin's pane GUI and creates the real one lazily on first use, with
 * double-checked locking over a volatile option. After creation it drops its references to the
 * plugin factory, pane state and parent, and forwards getAdapter, getGui and suspend to the
 * created GUI. updateDirtyState is forwarded only once the GUI exists, so it never triggers
 * creation.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiPluginFactory;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McPaneGuiFacade implements MiPaneGui4Workspace {

	private MiPaneState4Gui paneState;
	private Composite parent;
	private MiPaneGuiPluginFactory paneGuiFactory;
	private final MiKey paneName;
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
	private final boolean drawBorder;
	/**
	 * Volatile so a GUI published inside the synchronized block is seen by threads that read it
	 * without taking the lock.
	 */
	private volatile MiOpt<MiPaneGui4Workspace> paneGui = McOpt.none();
	private final MiPaneGui4Workspace.MiCallback wsCallback;

	McPaneGuiFacade(MiKey paneName, MiPaneGuiPluginFactory paneGuiFactory, MiPaneState4Gui paneState, Composite parent, boolean drawBorder, MiPaneGui4Workspace.MiCallback wsCallback) {
		this.paneName = paneName;
		this.paneGuiFactory = paneGuiFactory;
		this.paneState = paneState;
		this.parent = parent;
		this.drawBorder = drawBorder;
		this.wsCallback = wsCallback;
	}

	private void logPre() {
		if (logger.isTraceEnabled()) {
			final Throwable stackTraceHolder = new Throwable();
			// Index 3 skips logPre, getWorkspaceFacade and the forwarding method, naming the code
			// that asked for the GUI.
			logger.trace("Gui for pane: '{}' is beeing constructed. Called from '{}'", paneName.asString(), stackTraceHolder.getStackTrace()[3]);
		}
	}

	private void logPost() {
		if (logger.isDebugEnabled()) {
			logger.debug("Gui for pane: '{}' is now constructed", paneName.asString());
		}
	}

	private MiPaneGui4Workspace getWorkspaceFacade() {
		MiOpt<MiPaneGui4Workspace> pane = paneGui;
		if (pane.isNone()) {
			synchronized(this){
				// Re-read under the lock because another thread may have created the GUI since the
				// unlocked check.
				pane = paneGui;
				if (pane.isNone()) {
					logPre();
					paneGui = McOpt.opt(paneGuiFactory.createPaneGui(paneState, parent, drawBorder, wsCallback));
					logPost();
					// Cleared only after a successful create; if createPaneGui throws, paneGui
					// stays none and a later call retries with the same inputs.
					paneGuiFactory = null;
					paneState = null;
					parent = null;
				}
			}
		}
		return paneGui.get();
	}

	private boolean isInitialized() {
		return paneGui.isDefined();
	}

	@Override
	public Object getAdapter(Class adapter) {
		return getWorkspaceFacade().getAdapter(adapter);
	}

	@Override
	public Composite getGui() {
		return getWorkspaceFacade().getGui();
	}

	@Override
	public void updateDirtyState() {
		if (isInitialized()) {
			getWorkspaceFacade().updateDirtyState();
		}
	}

	@Override
	public void suspend() {
		getWorkspaceFacade().suspend();
	}
}
