package com.zalralix.ui.contexts;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Activates the client's key binding contexts ("com.zalralix.ui.contexts.*") in the workbench.
 * Each context is active at most once. While a modal dialog is open the active contexts are
 * suppressed, so their key bindings do not reach the windows behind the dialog; they come back
 * when the dialog closes.
 */
public final class McContextService {

	private static final McContextService INSTANCE = new McContextService();

	private final Map<String, IContextActivation> activations = new LinkedHashMap<>();
	private int suppressionDepth;

	private McContextService() {
	}

	public static McContextService getInstance() {
		return INSTANCE;
	}

	public synchronized void activateContext(final String contextId) {
		if (!this.activations.containsKey(contextId)) {
			this.activations.put(contextId, this.suppressionDepth > 0 ? null : activate(contextId));
		}
	}

	public synchronized void deactivateContext(final String contextId) {
		if (this.activations.containsKey(contextId)) {
			deactivate(this.activations.remove(contextId));
		}
	}

	public synchronized boolean isActive(final String contextId) {
		return this.activations.containsKey(contextId);
	}

	/**
	 * A part that gets the focus activates its context when its parent holds the real (SWT)
	 * focus; otherwise the part is only marked as focused and its context stays off.
	 */
	public void setContextOnApplyFocus(final boolean parentHasFocus, final String contextId) {
		if (parentHasFocus) {
			activateContext(contextId);
		} else {
			deactivateContext(contextId);
		}
	}

	/**
	 * A part that loses the focus deactivates its context.
	 */
	public void setContextOnRetrieveFocus(final String contextId) {
		deactivateContext(contextId);
	}

	public synchronized void suppressContextsForModalDialog() {
		if (this.suppressionDepth++ == 0) {
			for (final Map.Entry<String, IContextActivation> entry : this.activations.entrySet()) {
				deactivate(entry.getValue());
				entry.setValue(null);
			}
		}
	}

	public synchronized void unsuppressContextsForModalDialog() {
		if (this.suppressionDepth > 0 && --this.suppressionDepth == 0) {
			for (final Map.Entry<String, IContextActivation> entry : this.activations.entrySet()) {
				entry.setValue(activate(entry.getKey()));
			}
		}
	}

	private static IContextActivation activate(final String contextId) {
		final IContextService service = getService();
		return service == null ? null : service.activateContext(contextId);
	}

	private static void deactivate(final IContextActivation activation) {
		final IContextService service = getService();
		if (activation != null && service != null) {
			service.deactivateContext(activation);
		}
	}

	private static IContextService getService() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		return workbench.getService(IContextService.class);
	}
}
