/*
 * Declares the workspace GUI and the nested GUI levels it is built from: a root, clumps, branches,
 * sheaves and panes, each with create, dispose and update methods. Callback interfaces let a lower
 * level reach its owner; for example, a pane asks its callback for the tab folder it sits in.
 * Maximize placeholders are optional at clump, branch and sheaf level, and the root returns its
 * own composite when the base clump has none.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.tabs.ColorFactory;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabItem;

import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface MiWorkspaceGui extends MiWorkspaceGui4Window, ISelectionProvider {

	void createGui(Composite parent);

	void disposeContents();

	void submitWorkspace();

	void submitWorkspaceAndCloseEditor();

	public void closeWorkspace();

	MiWorkspaceGuiPart getWorkspaceGuiPart();

	boolean isEmpty();

	MiClientTheme getTheme();

	ColorFactory getTabFolderColorFactory();

	interface MiRootGui {

		void createGui(final Composite parent);

		void disposeGui();

		Composite getRootComposite();

		Control getMaximizePlaceholder();

		void updateVisualState();

		void updateAnimationState();

		void suspend();

		/**
		 * With deferred true, calls made before the queued run collapse into one layout; false
		 * lays out at once and cancels a pending deferred layout, as McWorkspaceRootGui does.
		 */
		void layout(boolean deferred);

	}

	interface MiClumpGui {

		/**
		 * The location sets button directions; UNDEFINED, which the root passes for its base
		 * clump, has no minimize direction.
		 */
		void createGui(Composite parent, MeClumpLocation location);

		void disposeGui();

		void updateVisualState();

		int getRestoreTabSize();

		void updateAnimationState();

		void registerBranchGuiCallback(MiClumpGui.MiCallback branchCallback);

		MiOpt<Control> getMaximizePlaceholder();

		interface MiCallback {

			void updateSplitterPosition();

		}

	}

	interface MiBranchGui {

		void createGui(PTabFolder parentTabFolder);

		void disposeGui();

		void updateVisualState();

		void selectBranch();

		void unselectBranch();

		void hideBranch();

		void registerSheafGuiCallback(MiBranchGui.MiCallback branchCallback);

		void updateAnimationState();

		MiOpt<Control> getMaximizePlaceholder();

		interface MiCallback {

			void updateToolbar(PTabItem tabItem);

			Composite decoratePaneGui(Composite parent);

		}

	}

	interface MiSheafGui {

		void createGui(Composite parent, MeClumpLocation clumpLocation);

		void disposeGui();

		void updateVisualState();

		void setMaximizeButtonVisible(boolean value);

		void setMinimizeButtonVisible(boolean value);

		void setMaximizeButtonEnabled(boolean value);

		void setMinimizeButtonEnabled(boolean value);

		void updateAnimationState();

		MiOpt<Control> getMaximizePlaceholder();

	}

	interface MiWorkspacePaneGui {

		void createGui(Composite parent, boolean drawBorder);

		void disposeGui();

		void updateDirtyState();

		void suspend();

		/**
		 * In McWorkspacePaneGui, true after suspend until getGui or disposeGui is called.
		 */
		boolean isSuspended();

		Composite getGui();

		/**
		 * McWorkspacePaneGui answers by forwarding to its registered MiCallback, so registration
		 * must precede this call.
		 */
		PTabFolder getTabFolder();

		interface MiCallback {

			PTabFolder getTabFolder();

		}

	}

	MiOpt<McGuiMenuManager> getGuiMenuManager();

	McAnimationManager getAnimationManager();

	void addPaneBuilderToQueue(Runnable paneBuilder);

	void addPane(MiIdentifier paneId, McWorkspacePaneGui paneGui);

	void processPaneBuildersQueue();

	boolean getShowSingleTab();

	interface MiContextMenuUpdater {

		/**
		 * McWorkspacePaneGui passes its pane composite here when its context menu must be
		 * refreshed.
		 */
		void updateMenu(Composite gui);

	}

	void updateVisualState();

	void updateAnimationState();

	McMessageDialog.MeOptions showYesNoCancelDialog();

	IContextProvider getContextProvider();

	boolean isDirtyPaneEdited();

	void layout(boolean deferred);

	Composite getRootComposite();

	Control getMaximizePlaceholder();

}
