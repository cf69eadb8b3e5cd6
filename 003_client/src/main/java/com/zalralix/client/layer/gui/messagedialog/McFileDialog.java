/*
 * Opens SWT file dialogs for reading and saving file resources, and routes a file resource to a
 * handler, an embedder, a save dialog or an external program. Opening returns every readable
 * selected file as a resource and reports each unreadable one separately. Saving reopens the
 * dialog until the user cancels or the write succeeds, and asks before overwriting. It runs either
 * blocking or asynchronously on the GUI thread; in the asynchronous case the queued runnable takes
 * over disposing the shell. A static handler list works like a stack: the most recently registered
 * handler receives every resource and bypasses the default handling.
 */
package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.client.common.gui.MiEmbedHandler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McFileUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McFileDialog {

	private static final Logger logger = LoggerFactory.getLogger(McFileDialog.class);

	/**
	 * This shared static list is not synchronized; only its last entry is used by
	 * handleFileResource.
	 */
	private static List<MiHandleFileResource> fileResourceHandlerList = new LinkedList<MiHandleFileResource>();

	/**
	 * The mask tests for any of the three SWT modality style bits.
	 */
	private static int MODAL_BITS = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;

	public static MiList<McFileResource> showOpenFileDialog(
		final MiOpt<IShellProvider> shellProvider,
		final MiFileDialogConfigurator fileDialogConfigurator) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			return showOpenFileDialog(shellManager.getShell(), fileDialogConfigurator);
		} finally {
			shellManager.dispose();
		}
	}

	private static MiList<McFileResource> showOpenFileDialog(
		final Shell shell,
		final MiFileDialogConfigurator fileDialogConfigurator) {

		final FileDialog fileDialog = new FileDialog(shell, fileDialogConfigurator.getType().get());
		setupFileDialog(fileDialog, fileDialogConfigurator);
		// open blocks until the dialog closes and returns null if the user cancels.
		final String filePath = fileDialog.open();
		if (filePath == null) {
			return McTypeSafe.emptyList();
		}
		// The names are relative to the filter path; with OPENMULTI there can be several.
		final String[] filenames = fileDialog.getFileNames();
		if (filenames.length == 0) {
			return McTypeSafe.emptyList();
		}
		final MiList<McFileResource> fileResources = McTypeSafe.createArrayList(filenames.length);
		for (final String filename : filenames) {
			final File file = new File(fileDialog.getFilterPath(), filename);
			// Missing or unreadable files, and those whose resource constructor throws
			// IOException, each get their own error dialog, and the loop continues so the readable
			// files are still returned.
			boolean canRead = file.canRead();
			if (canRead) {
				try {
					fileResources.add(new McFileResource(McKey.key(file.getName()), file));
				} catch (final IOException e) {
					canRead = false;
					if (logger.isDebugEnabled()) {
						logger.debug("Could not read the file: {}", e.getMessage());
					}
				}
			}
			if (!canRead) {
				McMessageDialog.showOkDialog(
					McDialogShellManager.provider(shell),
					McClientText.cannotReadFile(file.getAbsolutePath()),
					McClientText.fileErrorTitle(),
					SWT.ICON_ERROR,
					false);
			}
		}
		// This may be empty if none of the selected files could be read.
		return fileResources;
	}

	private static void setupFileDialog(final FileDialog fileDialog, final MiFileDialogConfigurator fileDialogConfigurator) {
		fileDialog.setText(fileDialogConfigurator.getTitle().asString());
		fileDialog.setFileName(fileDialogConfigurator.getFilename());
		fileDialog.setFilterPath(fileDialogConfigurator.getFilePath());
		final MiList<String> filterExtensions = fileDialogConfigurator.getFilterExtensions();
		final String[] filterExtensionArray = filterExtensions.toArray(new String[filterExtensions.size()]);
		fileDialog.setFilterExtensions(filterExtensionArray);
		final MiList<String> filterNames = fileDialogConfigurator.getFilterNames();
		final String[] filterNameArray = filterNames.toArray(new String[filterNames.size()]);
		fileDialog.setFilterNames(filterNameArray);
		fileDialog.setFilterIndex(fileDialogConfigurator.getDefaultFilterIndex());
	}

	public static MiOpt<File> showSaveFileDialog(
		final MiOpt<IShellProvider> shellProvider,
		final McFileResource fileResource,
		final MiFileDialogConfigurator fileDialogConfigurator) {
		final McDialogShellManager shellManager = new McDialogShellManager(shellProvider);
		try {
			return showSaveFileDialog(shellManager, fileResource, fileDialogConfigurator);
		} finally {
			// An asynchronous dialog's runner disposes the shell once the dialog is done
			if (fileDialogConfigurator.blockOnOpen()) {
				shellManager.dispose();
			}
		}
	}

	private static boolean isShellModal(final Shell shell) {
		// For example, a style that includes SWT.APPLICATION_MODAL gives a non-zero AND and
		// returns true.
		if ((shell.getStyle() & MODAL_BITS) != 0) {
			return true;
		} else {
			return false;
		}
	}

	// for a modal shell, use the active workbench window's shell as parent instead, if there is one
	private static Shell getNonModalShell(final Shell shell) {
		if (isShellModal(shell)) {
			final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow != null) {
				final Shell activeShell = activeWorkbenchWindow.getShell();
				if (activeShell != null) {
					return activeShell;
				} else {
					return shell;
				}
			} else {
				return shell;
			}
		} else {
			return shell;
		}
	}

	private static MiOpt<File> showSaveFileDialog(
		final McDialogShellManager shellManager,
		final McFileResource fileResource,
		final MiFileDialogConfigurator fileDialogConfigurator) {
		// The overwrite and error dialogs use this original shell, while the file dialog itself
		// may be parented to the workbench window's shell.
		final Shell shell = shellManager.getShell();

		final FileDialog fileDialog = new FileDialog(getNonModalShell(shell), fileDialogConfigurator.getType().get());
		setupFileDialog(fileDialog, fileDialogConfigurator);
		class MyFileDialogRunner extends FileDialogRunner {
			public MyFileDialogRunner(final FileDialog fileDialog) {
				super(fileDialog);
			}

			@Override
			protected boolean fileDialogAction(final File file) {
				// ask if file should be overwritten
				if (file.exists()) {
					// Answering cancel returns false, which makes run reopen the dialog so another
					// name can be chosen.
					if (!McMessageDialog.showOkCancelDialog(
						McDialogShellManager.provider(shell),
						McClientText.overwriteExistingFile(file.getPath()),
						McClientText.saveFileDialogTitle(),
						3)) {
						return false;
					}
				}
				// save file content to file
				try {
					// The contents are fetched before the stream is opened, so an exception from
					// getContents leaves an existing file untouched.
					final byte[] contents = fileResource.getContents();
					final FileOutputStream os = new FileOutputStream(file);
					try {
						os.write(contents);
					} finally {
						os.close();
					}
					// Returning true ends the run loop with this file as the result.
					return true;
				} catch (final Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not write the file: {}", e.getMessage());
					}
					McMessageDialog.showOkDialog(
						McDialogShellManager.provider(shell),
						McClientText.cannotWriteFile(file.getAbsolutePath()),
						McClientText.fileErrorTitle(),
						SWT.ICON_ERROR,
						false);
					return false;
				}
			}
		}
		final MyFileDialogRunner runner = new MyFileDialogRunner(fileDialog);
		if (fileDialogConfigurator.blockOnOpen()) {
			// In blocking mode the dialog runs on the calling thread, and the chosen file or none
			// is returned after it closes.
			runner.run();
			return runner.returnValue;
		} else {
			// open dialog asynchronously on the GUI thread
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						runner.run();
					} finally {
						shellManager.dispose();
					}
				}
			});
			return McOpt.none();
		}
	}

	private static abstract class FileDialogRunner implements Runnable {
		private final FileDialog fileDialog;
		volatile MiOpt<File> returnValue = McOpt.none(); // volatile ensures memory barrier upon good return

		FileDialogRunner(final FileDialog fileDialog) {
			this.fileDialog = fileDialog;
		}

		protected abstract boolean fileDialogAction(File file);

		@Override
		public void run() {
			File file;
			// The dialog reopens until fileDialogAction accepts a file or the user cancels.
			do {
				final String filePath = this.fileDialog.open();
				if (filePath == null) {
					this.returnValue = McOpt.none();
					return;
				}
				file = new File(filePath);
			} while (!this.fileDialogAction(file));
			this.returnValue = McOpt.opt(file);
		}
	}

	public static File saveToFile(final McFileResource fileResource, final File tempFile) throws FileNotFoundException, IOException {
		final File tempPath = tempFile.getParentFile().getAbsoluteFile();
		if (!tempPath.exists()) {
			// The mkdirs result is ignored; if the folder cannot be created, opening the stream
			// below throws FileNotFoundException.
			tempPath.mkdirs();
		}
		final FileOutputStream os = new FileOutputStream(tempFile);
		try {
			final byte[] contents = fileResource.getContents();
			os.write(contents);
		} finally {
			os.close();
		}
		return tempFile;
	}

	public static File createTemporaryFileName(final McFileResource fileResource) {
		final File tempFileDir = McFileUtil.getTempFileDir();
		// The name comes from the resource's namespaced filename with the argument false, and
		// McFileUtil places it in the temporary directory, receiving the descriptor's
		// useSerialNumber flag.
		return McFileUtil.insertDashNumberInFileName(new File(fileResource.asNamespacedFilename(false)), tempFileDir,
			fileResource.getDescriptor().useSerialNumber());
	}

	public static void handleFileResource(
		final MiOpt<IShellProvider> shellProvider,
		final McFileResource fileResource,
		final MiFileDialogConfigurator fileDialogConfigurator,
		final MiOpt<MiEmbedHandler> embedHandler) {
		// With no registered handler, an embed handler takes priority; otherwise the resource's
		// action type decides.
		if (fileResourceHandlerList.isEmpty()) {
			if (embedHandler.isDefined()) {
				embedHandler.get().embed(fileResource);
			} else {
				final McFileResource.MeActionType actionType = fileResource.getActionType();
				switch (actionType) {
					case SAVE:
						// The chosen file is discarded here; the save dialog performs the write
						// itself.
						showSaveFileDialog(shellProvider, fileResource, fileDialogConfigurator);
						break;
					case SHOW:
						saveToTemporaryDirAndLaunchFile(shellProvider, fileResource, fileDialogConfigurator);
						break;
					// Any other action type is ignored.
					default:
						break;
				}
			}

		} else {
			final int numberOfHandlers = fileResourceHandlerList.size();
			// Only the most recently added handler receives the resource; earlier ones act again
			// only after the later ones are removed.
			fileResourceHandlerList.get(numberOfHandlers - 1).handle(fileResource);
		}
	}

	private static void saveToTemporaryDirAndLaunchFile(final MiOpt<IShellProvider> shellProvider, final McFileResource fileResource, final MiFileDialogConfigurator fileDialogConfigurator) {
		// The resource is written to a temporary file and then launched; if writing fails, the
		// user is asked to pick a location, and the saved file is launched instead.
		File file = createTemporaryFileName(fileResource);
		try {
			saveToFile(fileResource, file);
		} catch (final IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Could not write the file: {}", e.getMessage());
			}
			McMessageDialog.showOkDialog(
				shellProvider,
				McClientText.cannotWriteFile(file.getAbsolutePath()),
				McClientText.fileErrorTitle(),
				SWT.ICON_ERROR,
				false);
			// save file content to file, and set to new file if not cancelled
			file = showSaveFileDialog(
				shellProvider, fileResource,
				fileDialogConfigurator).getElse(null);
			if (file == null) {
				return;
			}
		}
		// Program.launch opens the file with the program the operating system associates with it;
		// its result is not checked.
		Program.launch(file.getAbsolutePath());
	}

	public static MiHandleFileResource setFileResourceHandler(final MiHandleFileResource aFileResourceHandler) {
		// Duplicates are allowed, and because List.remove drops only the first match, a handler
		// added twice needs two removals.
		fileResourceHandlerList.add(aFileResourceHandler);
		return aFileResourceHandler;
	}

	public static void removeFileResourceHandler(final MiHandleFileResource aFileResourceHandler) {
		if (fileResourceHandlerList.contains(aFileResourceHandler)) {
			fileResourceHandlerList.remove(aFileResourceHandler);
		}
	}

}
