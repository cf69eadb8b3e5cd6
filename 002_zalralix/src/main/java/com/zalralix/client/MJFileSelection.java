package com.zalralix.client;

import java.io.File;

import javax.swing.JFileChooser;

import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;

/** Lets the user choose a file. */
public class MJFileSelection {
	private final MINonNullComponentReference<?> owner;
	private final MText text;

	public MJFileSelection(final MINonNullComponentReference<?> owner, final MText text) {
		this.owner = owner;
		this.text = text;
	}

	/**
	 * Asks for a file to write, proposing path.
	 * 
	 * @param selectionMode 1: files only, 2: folders only, otherwise both
	 * @param maxNameLength the longest file name accepted; longer names are asked for again
	 * @return the file, or null if the user canceled
	 */
	public File getOutputFile(final String path, final int selectionMode, final int maxNameLength) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(selectionMode == 1 ? JFileChooser.FILES_ONLY : selectionMode == 2 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
		if (path != null && !path.isEmpty()) {
			chooser.setSelectedFile(new File(path));
		}
		chooser.setDialogTitle(this.text.SaveMenu());
		while (chooser.showSaveDialog(this.owner.get()) == JFileChooser.APPROVE_OPTION) {
			final File f = chooser.getSelectedFile();
			if (f != null && f.getName().length() <= maxNameLength) {
				return f;
			}
		}
		return null;
	}
}
