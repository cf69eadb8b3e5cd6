package com.zalralix.api.dialog;

import java.io.Serializable;

/**
 * Layout fragments a workspace includes.
 */
public interface MiIncludeLayouts {

	/**
	 * Fragments included by name (explicit) and the global definitions included by default
	 * (implicit).
	 */
	interface MiNameMap extends Serializable {

		MiLayoutMap getExplicits();

		MiLayoutMap getImplicits();
	}
}
