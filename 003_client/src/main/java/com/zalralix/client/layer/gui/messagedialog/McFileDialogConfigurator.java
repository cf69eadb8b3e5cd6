package com.zalralix.client.layer.gui.messagedialog;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.util.McText;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.swt.SWT;

/**
 * Settings read by McFileDialog; instances come only from OpenBuilder or SaveBuilder.
 */
public final class McFileDialogConfigurator implements MiFileDialogConfigurator {

	/**
	 * Each type maps to the SWT style bits passed to the FileDialog constructor.
	 */
	public static enum MeFileDialogType {
		OPEN {
			@Override
			public int get() {
				return SWT.OPEN;
			}
		}, OPENMULTI {
			@Override
			public int get() {
				return SWT.MULTI | SWT.OPEN;
			}
		}, SAVE {
			@Override
			public int get() {
				return SWT.SAVE;
			}
		};

		public abstract int get();
	}

	public static final class OpenBuilder extends Builder {

		private OpenBuilder() {
			super(McClientText.openFileDialogTitle(), MeFileDialogType.OPEN);
		}

		private OpenBuilder(final MiText fileDialogTitle) {
			super(fileDialogTitle, MeFileDialogType.OPEN);
		}

		/**
		 * An undefined title falls back to the default open-dialog title.
		 */
		public static OpenBuilder create(final MiText fileDialogTitle) {
			if (fileDialogTitle.isDefined()) {
				return new OpenBuilder(fileDialogTitle);
			} else {
				return new OpenBuilder();
			}
		}

		/**
		 * With this set, showOpenFileDialog returns every selected file instead of one.
		 */
		public OpenBuilder allowMultiSelection() {
			this.type = MeFileDialogType.OPENMULTI;
			return this;
		}

		@Override
		public MiFileDialogConfigurator build() {
			return new McFileDialogConfigurator(this);
		}
	}

	public static final class SaveBuilder extends Builder {

		// block on open is true, ie. the dialog is modal by default
		private SaveBuilder() {
			super(McClientText.saveFileDialogTitle(), MeFileDialogType.SAVE);
		}

		/**
		 * Starts with the default save title; setTitle can replace it.
		 */
		public static SaveBuilder create() {
			return new SaveBuilder();
		}

		@Override
		public MiFileDialogConfigurator build() {
			return new McFileDialogConfigurator(this);
		}
	}

	/**
	 * The configurator constructor reads these fields directly. The private constructor means only
	 * the nested builders can extend this class.
	 */
	public static abstract class Builder implements MiBuilder<MiFileDialogConfigurator> {

		protected MeFileDialogType type;

		private String name = null;
		private String path = null;
		private final MiList<MiPair<String, MiText>> filterPairList = McTypeSafe.createArrayList();
		/**
		 * -1 is passed unchanged to FileDialog.setFilterIndex when defaultFilterIndex is never
		 * called.
		 */
		private int index = -1;
		/**
		 * Final and false, so every configurator reports false from showHiddenFiles().
		 */
		private final boolean showHiddenFiles = false;
		private boolean blockOnOpen = true;
		/**
		 * Always replaced by the constructor argument.
		 */
		private MiText fileDialogTitle = McText.undefined();

		private Builder(final MiText fileDialogTitle, final MeFileDialogType type) {
			this.fileDialogTitle = fileDialogTitle;
			this.type = type;
		}

		/**
		 * Sets the title of the file dialog. If not set, a default text will be used.
		 */
		public Builder setTitle(final MiText title) {
			this.fileDialogTitle = title;
			return this;
		}

		/**
		 * Sets the filename that will be entered by default in the selected file
		 * dialog.
		 *
		 * @param filename The filename to be entered by default in the selected file dialog.
		 */
		public Builder setFilename(final String filename) {
			this.name = filename;
			return this;
		}

		/**
		 * Sets the path that will be used when the file dialog opens.
		 *
		 * @param filePath The path to use by default in the selected file dialog.
		 */
		public Builder setFilterPath(final String filePath) {
			this.path = filePath;
			return this;
		}

		/**
		 * Names and extensions can contain the wild card characters '*' and '?'. Examples are "*.bat", "*.jpg;*.gif" or "*.htm*"
		 * <p>
		 * The '|' character can be used to separate alternate extensions. For example, to filter on all XML and HTML files, call the
		 * method like this: setFilterExtensions(new String {"*.xml|*.html"}); To filter on all XML and HTML files using multiple calls, do
		 * this: setFilterExtensions(new String {"*.xml", "*.html"}); Either way will result in the extensions list containing *.xml and
		 * *.html
		 * </p>
		 * <p>
		 * The initial list must start with all known wild cards, followed by specific wild cards. For example, the following extensions
		 * list has all known image files first, followed by all gif, png, jpg, and bmp files.
		 * </p>
		 *
		 * <pre>
		 * "*.gif;*.png;*.jpg;*.bmp", "*.gif;*.png", "*.jpg;*.jpeg", "*.bmp"
		 * </pre>
		 */
		public Builder addFilter(final String extension, final MiText title) {
			// Extension and title are kept as a pair so the extension and name arrays given to
			// FileDialog stay aligned by index, e.g. filter 1 and name 1 belong together.
			this.filterPairList.add(new McPair<String, MiText>(extension, title));
			return this;
		}

		/**
		 * Sets the 0-relative index of the extension filter to use by default. The list of filters is maintained by calling the
		 * addFilter method.
		 *
		 * @param filterIndex The filter extension index to use by default
		 */
		public Builder defaultFilterIndex(final int filterIndex) {
			// The index is not checked against the number of filters added.
			this.index = filterIndex;
			return this;
		}

		/**
		 * Sets if this file dialog will be opened blocking (block = true) or asynchronously (block = false).
		 *
		 * @param block true meaning blocking and false meaning asynchronous
		 */
		public Builder setBlockOnOpen(final boolean block) {
			this.blockOnOpen = block;
			return this;
		}
	}

	private final MiText title;
	private final String filename;
	private final String filePath;
	private final int defaultFilterIndex;
	private final boolean showHiddenFiles;
	private final boolean blockOnOpen;

	/**
	 * Both lists are filled in the same loop, so entry i of one matches entry i of the other.
	 */
	private final MiList<String> filterExtensions = McTypeSafe.createArrayList();
	private final MiList<String> filterNames = McTypeSafe.createArrayList();

	private final MeFileDialogType type;

	// Only the McFileDialogConfigurator.Builder should be able to create instances of this class.
	private McFileDialogConfigurator(final Builder builder) {
		this.title = builder.fileDialogTitle;
		this.type = builder.type;
		this.filename = builder.name;
		this.filePath = builder.path;
		for (final MiPair<String, MiText> pair : builder.filterPairList) {
			this.filterExtensions.add(pair.getFirst());
			// Titles are turned into strings when the configurator is built.
			this.filterNames.add(pair.getSecond().asString());
		}
		this.defaultFilterIndex = builder.index;
		this.showHiddenFiles = builder.showHiddenFiles;
		this.blockOnOpen = builder.blockOnOpen;
	}

	@Override
	public MeFileDialogType getType() {
		return this.type;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public String getFilename() {
		return this.filename;
	}

	@Override
	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public int getDefaultFilterIndex() {
		return this.defaultFilterIndex;
	}

	@Override
	public boolean showHiddenFiles() {
		return this.showHiddenFiles;
	}

	@Override
	public boolean blockOnOpen() {
		return this.blockOnOpen;
	}

	@Override
	public MiList<String> getFilterExtensions() {
		// Returns the internal list itself, not a copy.
		return this.filterExtensions;
	}

	@Override
	public MiList<String> getFilterNames() {
		return this.filterNames;
	}

}
