package com.zalralix.resourcemanager.initializers;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds a composite inside the given parent.
 */
public abstract class McCompositeInitializer<R extends Composite> extends McGuiInitializer<R> {

	protected final Composite parent;

	protected McCompositeInitializer(final Composite parent) {
		this.parent = parent;
	}

	public Composite getParent() {
		return this.parent;
	}

	/**
	 * True when there is no parent to build in any more.
	 */
	public boolean isParentNullOrDisposed() {
		return this.parent == null || this.parent.isDisposed();
	}
}
