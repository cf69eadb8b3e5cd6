package com.zalralix.ui.selection;

/**
 * A control that takes part in the clipboard commands. "Allowed" says whether the control offers
 * a command at all, "enabled" whether it can run it now.
 */
public interface MiSelectableControl {

	boolean isCopyAllowed();

	boolean isCutAllowed();

	boolean isPasteAllowed();

	boolean isCopyEnabled();

	boolean isCutEnabled();

	boolean isPasteEnabled();

	void copy();

	void cut();

	void paste();
}
