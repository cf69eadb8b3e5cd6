/*
 * Wraps another IEditorInput, delegating its name, image, tooltip, existence and persistence to
 * it. It also holds the workspace GUI through a weak reference and offers that GUI through
 * getAdapter. Equality and hash depend only on the wrapped input, so two wrappers of the same
 * input compare equal whatever GUI they hold. dispose drops the GUI reference, after which only
 * the platform adapter manager answers.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWeakReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWeakReference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public final class McWorkspaceEditorInput implements IEditorInput {

	private final IEditorInput editorInput;
	/**
	 * Being weak, the reference can yield none once the GUI has been collected, and
	 * attemptAdaptToWorkspaceGui then falls through.
	 */
	private MiWeakReference<MiWorkspaceGui> workspaceGuiRef;

	public McWorkspaceEditorInput(IEditorInput editorInput, MiWorkspaceGui workspaceGui) {
		this.editorInput = editorInput;
		this.workspaceGuiRef = McWeakReference.create(workspaceGui);
	}

	public IEditorInput getEditorInput() {
		return editorInput;
	}

	@Override
	public boolean exists() {
		return editorInput.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return editorInput.getImageDescriptor();
	}

	@Override
	public String getName() {
		return editorInput.getName();
	}

	public MiText getTitle() {
		return McText.text(getName());
	}

	@Override
	public IPersistableElement getPersistable() {
		// Returns null when no input is wrapped.
		return editorInput != null ? editorInput.getPersistable() : null;
	}

	@Override
	public String getToolTipText() {
		return editorInput.getToolTipText();
	}

	// Adaptable implementation---------------------------------

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		final MiOpt<MiWorkspaceGui> adaptedObjectPtr = attemptAdaptToWorkspaceGui(adapter);
		if (adaptedObjectPtr.isDefined()) return adaptedObjectPtr.get();
		// Requests the GUI cannot satisfy go to the platform's adapter manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	private MiOpt<MiWorkspaceGui> attemptAdaptToWorkspaceGui(Class<?> adapter) {
		final MiOpt<MiWorkspaceGui> workspaceGuiPtr = workspaceGuiRef.get();
		// Matches when the requested type is the GUI's runtime class or one of its supertypes.
		if (workspaceGuiPtr.isDefined() && adapter.isAssignableFrom(workspaceGuiPtr.get().getClass())) return workspaceGuiPtr;
		return McOpt.none();
	}

	// Operations--------------------------------

	/** Releases the reference to the workspace GUI. */
	public void dispose() {
		workspaceGuiRef = McWeakReference.NULL();
	}

	// Standard----------------------------

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Yields 31 plus the wrapped input's hash, or 31 when there is no input.
		result = prime * result + ((editorInput == null) ? 0 : editorInput.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final McWorkspaceEditorInput other = (McWorkspaceEditorInput) obj;
		if (editorInput == null) {
			if (other.editorInput != null)
				return false;
		} else if (!editorInput.equals(other.editorInput))
			return false;
		return true;
	}

}
