/*
 * Binds a workspace GUI to an editor open in the Eclipse workbench and passes dirty, undo/redo and
 * busy state to it. The editor comes from one of two paths: initialize opens it on a page from the
 * stored input, or a replacement takes over the editor of the workspace GUI being replaced. Until
 * one of those paths succeeds, the editor field is null. While progress is shown, a display-wide
 * mouse filter gives controls inside the editor a busy cursor and records each control's earlier
 * cursor. Removing progress detaches the filter and restores those cursors. The input must be set
 * before initialize or a replacement, since both hand it to the editor.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.MiWorkspaceGui4Window;
import com.zalralix.client.workspace.gui.local.rcp.McWorkspaceEditor;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.sashform.McSashForm;
import com.zalralix.widgets.util.McStyleManager;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public final class McWorkspaceEditorPart implements MiWorkspaceGuiPart {

	/**
	 * Null until initialize or a replacement succeeds. getWorkbenchPart throws while it is null,
	 * and isEditorDefined treats null like an absent editor.
	 */
	private MiOpt<McWorkspaceEditor> editor;
	private McWorkspaceEditorInput workspaceEditorInput;
	/**
	 * Cursors saved for each control whose cursor was changed during progress, with none standing
	 * for a null cursor. Only the first value seen per control is kept, so a control hovered twice
	 * is not restored to the busy cursor.
	 */
	private final MiMap<Control, MiOpt<Cursor>> hoveredControlsMap = McTypeSafe.createHashMap();
	/**
	 * Defined only while the filter is registered with the display, so calling showProgress twice
	 * adds the filter once.
	 */
	private MiOpt<McMouseFilterListener> mouseFilterListenerOpt = McOpt.none();

	/**
	 * Opens the workspace editor for the current input.
	 */
	@Override
	public boolean initialize(IWorkbenchPage workbenchPage) {
		// The editor is opened with the stored input under a fixed editor id. A part of another
		// type or a PartInitException returns false and leaves the editor field unchanged.
		try {
			McGuiAllocationServiceFactory.getAllocationService().reserve(4);
			IEditorPart editorPart = workbenchPage.openEditor(this.workspaceEditorInput, "com.zalralix.client.workspace.editor");
			if (!(editorPart instanceof McWorkspaceEditor)) {
				return false;
			}
			this.editor = McOpt.opt((McWorkspaceEditor) editorPart);
			return true;
		} catch (PartInitException e) {
			return false;
		}
	}

	@Override
	public void replacesWorkspaceGui(MiWorkspaceGui4Window oldWorkspaceGui) {
		// Only MiWorkspaceGui instances can be taken over, because their editor is reached through
		// their workspace GUI part. Any other kind throws a not-supported error.
		if (oldWorkspaceGui instanceof MiWorkspaceGui) {
			final MiWorkspaceGui workspaceGui = (MiWorkspaceGui) oldWorkspaceGui;
			this.replacesWorkspaceGui(workspaceGui);
		} else {
			throw McError.createNotSupported();
		}
	}

	private void replacesWorkspaceGui(MiWorkspaceGui workspaceGui) {
		// The old GUI's contents are disposed before its editor is taken over and pointed at this
		// part's input.
		workspaceGui.disposeContents();
		this.setEditorFromWorkspaceGui(workspaceGui);
	}

	private void setEditorFromWorkspaceGui(MiWorkspaceGui workspaceGui) {
		final MiOpt<? extends IWorkbenchPart> editorPartPtr = workspaceGui.getWorkspaceGuiPart().getWorkbenchPart();
		if (editorPartPtr.isDefined()) {
			final IWorkbenchPart workbenchPart = editorPartPtr.get();
			this.setEditorFromWorkbenchPart(workbenchPart);
		} else {
			throw McError.createNotSupported();
		}
	}

	private void setEditorFromWorkbenchPart(IWorkbenchPart workbenchPart) {
		if (workbenchPart instanceof McWorkspaceEditor) {
			final McWorkspaceEditor workspaceEditor = (McWorkspaceEditor) workbenchPart;
			this.editor = McOpt.opt(workspaceEditor);
			// The adopted editor is switched to this part's input, and its dirty state is
			// refreshed so it reflects the new input rather than the replaced one.
			workspaceEditor.setWorkspaceGui(this.workspaceEditorInput);
			workspaceEditor.updateDirtyState();
		} else {
			throw McError.createNotSupported();
		}
	}

	@Override
	public void setWorkspaceEditorInput(McWorkspaceEditorInput workspaceEditorInput) {
		this.workspaceEditorInput = workspaceEditorInput;
	}

	@Override
	public McWorkspaceEditorInput getWorkspaceEditorInput() {
		return this.workspaceEditorInput;
	}

	@Override
	public MiOpt<? extends IWorkbenchPart> getWorkbenchPart() {
		if (this.editor == null) {
			throw McError.createNullPointerException("For some reason the editor has not been initialized");
		}
		return this.editor;
	}

	@Override
	public void closeWorkspacePart() {
		if (getWorkbenchPart().isDefined()) {
			final IWorkbenchPage page = getWorkbenchPart().get().getSite().getPage();
			// Passing true may prompt the user to save, and a cancelled close returns false. The
			// input is disposed only after a successful close, so it stays usable otherwise. An
			// editor the platform has closed already (its tab closed) has a disposed site, which
			// gives no page.
			boolean closedOK = page == null || page.closeEditor((IEditorPart) this.getWorkbenchPart().get(), true);
			if (closedOK) {
				this.workspaceEditorInput.dispose();
			}
		}
	}

	@Override
	public void updateDirtyState() {
		if (this.editor.isDefined()) {
			this.editor.get().updateDirtyState();
		}
	}

	@Override
	public void updateWaitingState() {
		// The undo and redo handlers are refreshed only when the editor exists and its parent
		// composite is not disposed.
		if (isEditorDefined()) {
			final McWorkspaceEditor workspaceEditor = this.editor.get();
			workspaceEditor.getUndoActionHandler().update();
			workspaceEditor.getRedoActionHandler().update();
		}
	}

	private boolean isEditorDefined() {
		// A closed editor also counts as undefined. Once its parent composite is disposed,
		// progress and waiting updates are skipped.
		if (this.editor != null && this.editor.isDefined() && !this.editor.get().getParent().isDisposed()) {
			return true;
		}
		return false;
	}

	@Override
	public void showProgress(MiOpt<Control> excludedComposite) {
		if (isEditorDefined()) {
			this.editor.get().showBusy(true);
			addWaitingCursorFilter(excludedComposite);
		}
	}

	private void addWaitingCursorFilter(MiOpt<Control> excludedComposite) {
		if (this.mouseFilterListenerOpt.isNone()) {
			final Display display = Display.getCurrent();
			final McMouseFilterListener mouseFilterListener = new McMouseFilterListener(excludedComposite);
			display.addFilter(SWT.MouseMove, mouseFilterListener);
			display.addFilter(SWT.MouseEnter, mouseFilterListener);
			display.addFilter(SWT.MouseExit, mouseFilterListener);
			this.mouseFilterListenerOpt = McOpt.opt(mouseFilterListener);
		}
		// The busy cursor is set at once on the control under the pointer, because the filter
		// reacts only to later mouse events. Without this step the pointer would keep its old
		// cursor until it moves.
		setWaitingCursorInCurrentControl(excludedComposite);
	}

	private void setWaitingCursorInCurrentControl(MiOpt<Control> excludedComposite) {
		final Control cursorControl = Display.getCurrent().getCursorControl();
		// The cursor changes only if the control under the pointer lies within the editor and
		// outside the excluded composite.
		if (cursorControl != null && isChildOfEditor(cursorControl) && (excludedComposite.isNone() || !isChild(cursorControl, excludedComposite.get()))) {
			// The control is recorded before setCursor, so the saved value is its own cursor and
			// not the busy one.
			insertControlInMap(cursorControl);
			cursorControl.setCursor(McStyleManager.getInstance().getBusyCursor());
		}
	}

	private void insertControlInMap(Control control) {
		if (!this.hoveredControlsMap.containsKeyTS(control)) {
			Cursor cursor = control.getCursor();
			this.hoveredControlsMap.putTS(control, cursor == null ? McOpt.<Cursor> none() : McOpt.opt(cursor));
		}
	}

	private boolean isChildOfEditor(Control control) {
		return isChild(control, this.editor.get().getParent());
	}

	/**
	 * Walks up from the control itself, comparing each ancestor with the parent, and stops at the
	 * first Shell without comparing it. A Shell passed as the parent therefore never matches.
	 */
	private boolean isChild(Control control, Control parent) {
		Control c = control;
		while (!(c instanceof Shell)) {
			if (c == parent) {
				return true;
			}
			c = c.getParent();
		}
		return false;
	}

	@Override
	public void removeProgress() {
		if (isEditorDefined()) {
			editor.get().showBusy(false);
			removeWaitingCursorFilter();
		}
	}

	private void removeWaitingCursorFilter() {
		final Display display = Display.getCurrent();
		if (this.mouseFilterListenerOpt.isDefined()) {
			final McMouseFilterListener mouseFilterListener = this.mouseFilterListenerOpt.get();
			display.removeFilter(SWT.MouseMove, mouseFilterListener);
			display.removeFilter(SWT.MouseEnter, mouseFilterListener);
			display.removeFilter(SWT.MouseExit, mouseFilterListener);
			this.mouseFilterListenerOpt = McOpt.none();
		}
		// Cursors are restored only after the filter is removed, so no later mouse event can set a
		// busy cursor again.
		revertCursors();
	}

	private void revertCursors() {
		for (Map.Entry<Control, MiOpt<Cursor>> element : this.hoveredControlsMap.entrySetTS()) {
			Control control = element.getKey();
			// Controls disposed while progress was shown are skipped. The map is cleared
			// afterwards in every case.
			if (control != null && !control.isDisposed()) {
				MiOpt<Cursor> cursor = element.getValue();
				// A control that had no cursor gets null again, which in SWT makes it use its
				// parent's cursor.
				control.setCursor(cursor.isDefined() ? cursor.get() : null);
			}
		}
		this.hoveredControlsMap.clear();
	}

	/**
	 * Display filter installed while progress is shown. It receives mouse move, enter and exit
	 * events for every widget before the widget's own listeners do.
	 */
	private final class McMouseFilterListener implements Listener {
		private final MiOpt<Control> excludedComposite;

		private McMouseFilterListener(MiOpt<Control> excludedComposite) {
			super();
			this.excludedComposite = excludedComposite;
		}

		@Override
		public void handleEvent(Event event) {
			if (event.widget instanceof Control) {
				final Control control = (Control) event.widget;
				if (isControlInWorkspace(control)) {
					// Controls inside the excluded composite stay usable. Only those with no
					// cursor of their own get the default cursor explicitly, because in SWT a null
					// cursor falls back to the parent's cursor, which may be busy. Such a control
					// is also recorded and its event cancelled.
					boolean excluded = this.excludedComposite.isDefined() && isChild(control, this.excludedComposite.get());
					if (excluded) {
						if (control.getCursor() == null) {
							control.setCursor(McStyleManager.getInstance().getDefaultCursor());
							insertControlInMap(control);
							cancelEvent(event);
						}
					} else {
						// Editor and its contents are innocent bystanders. Turn on waiting cursor.
						insertControlInMap(control);
						control.setCursor(McStyleManager.getInstance().getBusyCursor());
						cancelEvent(event);
					}
				}
			}
		}

		private boolean isControlInWorkspace(Control control) {
			// The exact class comparison leaves McSashForm sash controls out of cursor changes,
			// but not subclasses of that sash class.
			return (control != null && isChildOfEditor(control) && !control.getClass().equals(McSashForm.McSash.class));
		}

		private void cancelEvent(Event event) {
			// Setting the type to SWT.None in a display filter stops the event from reaching the
			// widget's listeners, and doit false marks it as refused.
			event.type = SWT.None;
			event.doit = false;
		}
	}
}
