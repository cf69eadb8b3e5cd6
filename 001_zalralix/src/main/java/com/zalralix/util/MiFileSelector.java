package com.zalralix.util;

/**
 * What the server asks of a file open dialog.
 */
public interface MiFileSelector {

	/**
	 * The proposed file, possibly with its folder.
	 */
	String getFilename();

	MiText getFileDialogText();

	boolean isMultiSelectionEnabled();
}
