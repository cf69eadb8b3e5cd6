package com.zalralix.client.window.gui.local.gui;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * One close service per window, created by its factory when the window asks for it.
 */
public final class McCloseEditorService implements MiCloseEditorService {

	private volatile MiClosePredicate predicate;

	@Override
	public void setPredicate(final MiClosePredicate predicate) {
		this.predicate = predicate;
	}

	@Override
	public void clear() {
		this.predicate = null;
	}

	@Override
	public boolean isAllowedToClose(final IWorkbenchPart part) {
		final MiClosePredicate current = this.predicate;
		return current == null || current.isAllowedToClose(part);
	}

	/**
	 * Contributed to org.eclipse.ui.services for MiCloseEditorService; any other interface gets null.
	 */
	public static final class McFactory extends AbstractServiceFactory {
		@Override
		public Object create(@SuppressWarnings("rawtypes") final Class serviceInterface, final IServiceLocator parentLocator, final IServiceLocator locator) {
			if (serviceInterface.equals(MiCloseEditorService.class)) {
				return new McCloseEditorService();
			}
			return null;
		}
	}
}
