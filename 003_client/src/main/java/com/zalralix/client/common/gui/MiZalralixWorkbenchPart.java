/*
 * Workbench part that can request focus and be told to show a busy state through showBusy.
 */
package com.zalralix.client.common.gui;

import com.zalralix.client.common.focus.MiFocusRequestable;

public interface MiZalralixWorkbenchPart extends MiFocusRequestable {
	public void showBusy(boolean busyWithAction);
}
