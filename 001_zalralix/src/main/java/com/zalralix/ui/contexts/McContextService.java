package com.zalralix.ui.contexts;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Activates the client's key binding contexts ("com.zalralix.ui.contexts.*") in the workbench;
 * each context is active at most once. Opening a modal dialog suppresses the contexts active at
 * that moment, so their key bindings do not reach the windows behind the dialog, while contexts
 * the dialog activates work; closing it brings the suppressed ones back.
 */
public final class McContextService {

	private static final McContextService INSTANCE = new McContextService();

	private final Map<String, IContextActivation> activations = new LinkedHashMap<>();
	private final Deque<Set<String>> suppressed = new ArrayDeque<>();

	private McContextService() {
	}

	public static McContextService getInstance() {
		return INSTANCE;
	}

	public synchronized void activateContext(final String contextId) {
		if (!this.activations.containsKey(contextId)) {
			this.activations.put(contextId, activate(contextId));
		}
	}

	public synchronized void deactivateContext(final String contextId) {
		if (this.activations.containsKey(contextId)) {
			deactivate(this.activations.remove(contextId));
		} else {
			for (final Set<String> ids : this.suppressed) {
				ids.remove(contextId);
			}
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
		final Set<String> ids = new LinkedHashSet<>(this.activations.keySet());
		for (final IContextActivation activation : this.activations.values()) {
			deactivate(activation);
		}
		this.activations.clear();
		this.suppressed.push(ids);
	}

	public synchronized void unsuppressContextsForModalDialog() {
		if (!this.suppressed.isEmpty()) {
			for (final String contextId : this.suppressed.pop()) {
				activateContext(contextId);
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
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getService(IContextService.class) : null;
	}
}
