package com.zalralix.client.pane.common;

import jaxb.mwsl.structure.XeComponentType;

/**
 * Pane types seen by the workspace: framework data that carries the pane type, and an initializer
 * that reports whether it has run.
 */
public interface MiPane4Workspace {
	/**
	 * This interface defines the public API for Framework on the panestate
	 */
	public interface MiFrameworkData extends com.zalralix.client.common.framework.MiFrameworkData {
		public XeComponentType getPaneType();
	}

	public interface MiPaneInitializer {
		void initialize();

		boolean isInitialized();
	}
}
