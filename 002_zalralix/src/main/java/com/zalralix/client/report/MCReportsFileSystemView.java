/*
 * Presents server report lists as a virtual file tree for a Swing file chooser, without touching
 * the disk. The constructor wraps each list in a synthetic folder element and builds the whole
 * ReportFile tree once, recursively. The chooser's queries for roots, children, parents, names and
 * icons are then answered from that in-memory tree. A name that matches no existing child becomes
 * a new detached report node.
 */
package com.zalralix.client.report;

import com.zalralix.api.report.MReportUtil;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class MCReportsFileSystemView extends FileSystemView {

	/**
	 * Element titles become path names under the parent File, but navigation goes only through the
	 * stored parent and children.
	 */
	public static class ReportFile extends File {
		private final ReportgroupelementType element;
		private final ArrayList<ReportFile> children;
		private final ReportFile parent;

		/**
		 * Eagerly wraps the entire subtree, so the tree never changes after construction; a null
		 * child array yields a leaf.
		 */
		ReportFile(ReportFile parent, ReportgroupelementType element) {
			super(parent, MReportUtil.getTitle(element));
			this.element = element;
			this.parent = parent;
			this.children = new ArrayList<>();
			ReportgroupelementType[] originalChildren = element.getReportgroupelement();
			if (originalChildren != null) {
				for (int i = 0; i < originalChildren.length; i++) {
					this.children.add(new ReportFile(this, originalChildren[i]));
				}
			}
		}

		/**
		 * Returning itself keeps the chooser working on this node and its tree links instead of a
		 * plain File.
		 */
		@Override
		public File getCanonicalFile() {
			return this;
		}

		public ReportFile[] getChildrenAsArray() {
			ReportFile[] c = new ReportFile[getChildCount()];
			for (int i = 0; i < getChildCount(); i++) {
				c[i] = getChildAt(i);
			}
			return c;
		}

		public int getChildCount() {
			return this.children.size();
		}

		public ReportFile getChildAt(int i) {
			return this.children.get(i);
		}

		/**
		 * Compares against the localized title, which is the same text used as the file name; the
		 * first match wins and null means no match.
		 */
		public ReportFile getChildWithTitle(String title) {
			for (int i = 0; i < getChildCount(); i++) {
				ReportFile child = getChildAt(i);
				if (child.getTitle(true).equals(title)) {
					return child;
				}
			}
			return null;
		}

		public String getTitle(boolean localized) {
			return (localized ? MReportUtil.getTitle(this.element) : this.element.getTitle());
		}

		public ReportgroupelementType getElement() {
			return this.element;
		}

		@Override
		public File getParentFile() {
			return this.parent;
		}

		/**
		 * An element of any other type is neither a directory nor a file.
		 */
		@Override
		public boolean isDirectory() {
			return this.element.getElementtype() == ReportgroupelementtypeType.folder;
		}

		@Override
		public boolean isFile() {
			return this.element.getElementtype() == ReportgroupelementtypeType.report;
		}

		@Override
		public boolean exists() {
			return true;
		}

		public boolean isRoot() {
			return (this.parent == null);
		}
	}

	private final MCServerReportListData[] reportLists;
	private final ReportFile[] roots;

	/**
	 * Builds one root per report list, in the same order, titled after its list.
	 */
	MCReportsFileSystemView(MCServerReportListData[] reportLists, boolean includeParsersAndFormatters) {
		this.reportLists = reportLists;
		this.roots = new ReportFile[reportLists.length];
		for (int i = 0; i < reportLists.length; i++) {
			ReportgroupelementType url = new ReportgroupelementType();
			url.setTitle(reportLists[i].getTitle());
			url.setElementtype(ReportgroupelementtypeType.folder);
			url.setReportgroupelement(reportLists[i].getElements(includeParsersAndFormatters));
			this.roots[i] = new ReportFile(null, url);
		}
	}

	@Override
	public boolean isComputerNode(File dir) {
		return false;
	}

	@Override
	public boolean isFileSystem(File f) {
		return true;
	}

	@Override
	public boolean isFileSystemRoot(File dir) {
		return isRoot(dir);
	}

	@Override
	public Icon getSystemIcon(File f) {
		if (f.isDirectory()) {
			return UIManager.getIcon("FileView.directoryIcon");
		} else {
			return MJClientGUIUtils.getIcon("reportIcon");
		}
	}

	@Override
	public File createNewFolder(File containingDir) {
		return null;
	}

	@Override
	public File[] getRoots() {
		return this.roots;
	}

	@Override
	public File getDefaultDirectory() {
		// Uses the first list's root, so at least one report list is required.
		return this.roots[0];
	}

	@Override
	public File getHomeDirectory() {
		return this.roots[0];
	}

	/**
	 * The dir argument must be a ReportFile from this view; file hiding is ignored because nothing
	 * is hidden.
	 */
	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		return ((ReportFile)dir).getChildrenAsArray();
	}

	@Override
	public File getParentDirectory(File dir) {
		if (dir != null) {
			return ((ReportFile) dir).getParentFile();
		} else {
			return null;
		}
	}

	@Override
	public String getSystemDisplayName(File f) {
		if (f != null) {
			return f.getName();
		} else {
			return null;
		}
	}

	@Override
	public boolean isRoot(File f) {
		for (int i = 0; i < this.roots.length; i++) {
			// Identity comparison, so a created node with the same title as a root does not count
			// as a root.
			if (this.roots[i] == f) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isHiddenFile(File f) {
		return false;
	}

	@Override
	public File createFileObject(String path) {
		// The whole path becomes one title with no parent, so the node reports isRoot itself but
		// is not among getRoots.
		return new ReportFile(null, createReportElement(path, ReportgroupelementtypeType.report));
	}

	@Override
	public File createFileObject(File dir, String filename) {
		return new ReportFile((ReportFile)dir, createReportElement(filename, ReportgroupelementtypeType.report));
	}

	private ReportgroupelementType createReportElement(String title, ReportgroupelementtypeType elementType) {
		ReportgroupelementType element = new ReportgroupelementType();
		element.setTitle(title);
		element.setElementtype(elementType);
		return element;
	}

	/**
	 * The fallback node gets the parent link but is not added to the parent's children list.
	 */
	@Override
	public File getChild(File parent, String fileName) {
		ReportFile child = ((ReportFile)parent).getChildWithTitle(fileName);
		if (child != null) {
			return child;
		} else {
			return createFileObject(parent, fileName);
		}
	}
}
