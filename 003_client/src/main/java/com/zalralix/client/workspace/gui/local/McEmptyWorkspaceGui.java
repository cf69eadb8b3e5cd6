/*
 * Base for placeholder workspace GUIs. createGui builds a root composite that paints a centered
 * loading message in theme colors. Construction wraps the editor input in a McWorkspaceEditorInput
 * that points back at this GUI and hands it to the workspace part; disposeContents later disposes
 * that input together with the composite. The window callback is optional and held through a
 * weak-reference wrapper, and the placeholder is never dirty. Most pane, layout, animation,
 * request, dialog and listener operations throw not-supported. Selection and visibility methods do
 * nothing, and lookups for the menu, dirty pane, selection and help context return none or null.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.contextmenu.McGuiMenuManager;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWeakReference;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.tabs.ColorFactory;

import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

public abstract class McEmptyWorkspaceGui implements MiWorkspaceGui {

	// Fields

	private MiWeakReference<MiWorkspaceGui4Window.MiCallback> windowCallbackRef;
	/**
	 * Null until createGui runs, so getMainComposite returns null before then and disposeContents
	 * checks for null.
	 */
	private Composite workspaceRootComposite;
	private final MiWorkspaceGuiPart workspacePart;
	/**
	 * The theme is fetched from the main factory when the object is built, and createGui applies
	 * it.
	 */
	private final MiClientTheme theme = McMainFactory.getInstance().getClientTheme();

	private final MiIdentifier id;

	// Constructors

	/**
	 * Constructor without any kind of window callback.
	 */
	public McEmptyWorkspaceGui(MiWorkspaceGuiPart workspacePart, IEditorInput editorInput, MiIdentifier id) {
		this.id = id;
		this.workspacePart = workspacePart;
		// This input refers back to this GUI and is disposed in disposeContents.
		this.workspacePart.setWorkspaceEditorInput(new McWorkspaceEditorInput(editorInput, this));
		this.windowCallbackRef = McWeakReference.NULL(); // No window callback until setCallback is called.
	}

	// Interface

	@Override
	public void blockRequest() {
		throw McError.createNotSupported();
	}

	@Override
	public void closeWorkspace() {
		// Only notifies the callback; unlike the editor-based GUI, it neither disposes the
		// contents nor cleans up a state.
		MiOpt<com.zalralix.client.workspace.gui.MiWorkspaceGui4Window.MiCallback> windowCallbackPtr = windowCallbackRef.get();
		if(windowCallbackPtr.isDefined()) {
			windowCallbackPtr.get().workspaceClosed();
		}
	}

	@Override
	public void createGui(Composite parent) {
		workspaceRootComposite = new Composite(parent, SWT.NONE);
		workspaceRootComposite.setLayout(new FillLayout());
		// The text is redrawn on every paint, centered in the composite's current bounds.
		workspaceRootComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// A horizontal ellipsis is appended to the localized loading text.
				String loadingWorkspace = McClientText.loadingWorkspaceProcessDescription().asString() + "\u2026";
				final Rectangle rootBounds = workspaceRootComposite.getBounds();
				final Point textExtent = e.gc.textExtent(loadingWorkspace);
				// Centering example: 400x200 bounds and a 120x16 text draw at (140, 92); a text
				// wider than the composite gives a negative x.
				final int x = (rootBounds.width - textExtent.x) / 2;
				final int y = (rootBounds.height - textExtent.y) / 2;
				e.gc.drawText(loadingWorkspace, x, y);
			}
		});
		// Applied once, after the paint listener is registered.
		theme.applyTopLevelPaneColors(workspaceRootComposite);

	}

	@Override
	public void disposeContents() {
		// The null and disposed checks let this run before createGui or after the composite is
		// gone; the input is disposed on every call.
		if(workspaceRootComposite != null && !workspaceRootComposite.isDisposed()) workspaceRootComposite.dispose();
		workspacePart.getWorkspaceEditorInput().dispose();
	}

	@Override
	public Composite getMainComposite() {
		return workspaceRootComposite;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isDirtyPaneEdited() {
		return false;
	}

	@Override
	public MiOpt<MiIdentifier> getIdForDirtyPane() {
		// Never dirty, so there is no dirty pane to report.
		return McOpt.none();
	}

	@Override
	public void releaseRequest() {
		throw McError.createNotSupported();
	}

	@Override
	public void setCallback(MiWorkspaceGui4Window.MiCallback callback) {
		// Only one callback is kept; a new one replaces the previous one.
		windowCallbackRef = McWeakReference.create(callback);
	}

	@Override
	public void removeCallback() {
		windowCallbackRef = McWeakReference.NULL();
	}

	@Override
	public void submitWorkspace() {
		// ignore
	}

	@Override
	public void submitWorkspaceAndCloseEditor() {
		throw McError.createNotSupported();
	}

	@Override
	public void waitForServerResponse() {
		throw McError.createNotSupported();
	}

	@Override
	public void addListener(MiListener listener) {
		// Registering an observer throws, so a placeholder cannot be observed.
		throw McError.createNotSupported();

	}

	@Override
	public void removeListener(MiListener listener) {
		throw McError.createNotSupported();

	}

	@Override
	public MiWorkspaceGuiPart getWorkspaceGuiPart() {
		return workspacePart;
	}

	@Override
	public void closeWorkspacePart() {
		// Closing is left to the workspace part, which also handles initialization and handover.
		workspacePart.closeWorkspacePart();
	}

	@Override
	public void addPaneBuilderToQueue(Runnable builder) {
		throw McError.createNotSupported();
	}

	@Override
	public void addPane(MiIdentifier paneId, McWorkspacePaneGui paneBuilder) {
		throw McError.createNotSupported();
	}

	@Override
	public Composite getRootComposite() {
		throw McError.createNotSupported();
	}

	@Override
	public Composite getMaximizePlaceholder() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean getShowSingleTab() {
		throw McError.createNotSupported();
	}

	@Override
	public ColorFactory getTabFolderColorFactory() {
		throw McError.createNotSupported();
	}

	@Override
	public MiClientTheme getTheme() {
		throw McError.createNotSupported();
	}

	@Override
	public void layout(boolean changed) {
		throw McError.createNotSupported();
	}

	@Override
	public void processPaneBuildersQueue() {
		throw McError.createNotSupported();
	}

	@Override
	public void updateVisualState() {
		throw McError.createNotSupported();
	}

	@Override
	public void updateAnimationState() {
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<McGuiMenuManager> getGuiMenuManager() {
		// Returns none instead of throwing, so a menu lookup on a placeholder finds nothing.
		return McOpt.none();
	}

	@Override
	public McAnimationManager getAnimationManager() {
		throw McError.createNotSupported();
	}

	@Override
	public MiIdentifier getId() {
		return id;
	}

	@Override
	public void visibilityChanged(boolean visible) {}


	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {}

	@Override
	public ISelection getSelection() {
		// Selection-provider methods do nothing and getSelection returns null, so callers must
		// handle null.
		return null;
	}


	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {}


	@Override
	public void setSelection(ISelection selection) {}

	@Override
	public McMessageDialog.MeOptions showYesNoCancelDialog() {
		throw McError.createNotSupported();
	}

	@Override
	public IContextProvider getContextProvider() {
		// No help context is offered; this returns null.
		return null;
	}
}
