/*
 * Callback contract that takes one McFileResource and handles it.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.util.McFileResource;

public interface MiHandleFileResource {
	public void handle(McFileResource fileResource);
}
