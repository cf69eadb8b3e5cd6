/*
 * Supplies the settings for a file dialog: title, type, initial name and path, hidden files,
 * blocking, and the extension filters with their names and default index.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

public interface MiFileDialogConfigurator {
	MiText getTitle();

	McFileDialogConfigurator.MeFileDialogType getType();

	String getFilename();

	String getFilePath();

	boolean showHiddenFiles();

	boolean blockOnOpen();

	MiList<String> getFilterExtensions();

	MiList<String> getFilterNames();

	int getDefaultFilterIndex();
}
