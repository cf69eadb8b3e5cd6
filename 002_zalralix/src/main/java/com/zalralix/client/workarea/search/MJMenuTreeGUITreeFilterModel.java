/*
 * Filters a Swing tree model so the view sees only nodes that match a text query or have a
 * matching descendant. The model hides rejected children in its child count and child lookup.
 * filterUpdated reruns the query with a growing edit-distance tolerance, then with whitespace
 * ignored, until the root shows a child. MJTextFieldFilter ties the query to a text field: each
 * document change refilters, expands the tree and toggles a clear action. It also saves the work
 * area's shelf states when filtering switches on and restores them when it switches off.
 */
package com.zalralix.client.workarea.search;

import com.zalralix.client.workarea.MJWorkAreaFrame;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJTreeUtils;
import com.zalralix.util.MStringUtil;
import com.zalralix.widgets.MJTree;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MJMenuTreeGUITreeFilterModel extends DefaultTreeModel {
	/**
	 * Exclusive upper bound of the fuzzy search: filterUpdated tries distances 1 to 15.
	 */
	private static final int MAXIMUM_LEVENSHTEIN_DISTANCE = 16; // $JL-MAGIC_NUMBER$
	/**
	 * Edit distance passed to the filter; 0 means no fuzzy matching, and only filterUpdated
	 * changes it.
	 */
	private int fuzzy;
	/**
	 * When true the filter strips whitespace from node name and query before matching.
	 */
	private boolean ignoreWhiteSpace = false;



	/**
	 * Implementations judge a single node; the model keeps a node if it or any descendant passes.
	 */
	public static interface Filter {
		public boolean filter(Object node, int maximumLevenstheinDistance, boolean ignoreWhiteSpace);
		public void setFilterEnabled(boolean filterEnabled);
		public boolean isFilterEnabled();
	}

	/**
	 * Callback run after the text filter has refiltered and expanded the tree for a non-empty
	 * query.
	 */
	public static interface FilterExpanded {
		public void filterExpanded(Filter filter);
	}

	public static class MJTextFieldFilter implements Filter {
		private boolean filterEnabled = false;
		private final MJWorkAreaFrame workAreaFrame;
		private final MJMenuTreeGUITreeFilterModel filterTreeModel;
		private final MJTree filterTree;
		private final JTextField textField;
		private final AbstractAction clearTextFieldAbstractAction;

		/**
		 * Refilters and expands for the current text without changing filterEnabled or the saved
		 * shelf states, and without calling the expansion callback.
		 */
		public void firstUpdateFilterAndClearTextAbstractAction() {
			final boolean filterEnable = (textField.getDocument().getLength()) > 0;
			clearTextFieldAbstractAction.setEnabled(filterEnable);
			filterTreeModel.filterUpdated();
			if (filterEnable) {
				MJTreeUtils.doToPath(filterTree, new MJTreeUtils.MJDoToPath() {
					@Override
					public void doToPath(TreePath treePath) {
						filterTree.expandPath(treePath);
					}
				});
			}
		}

		/**
		 * Runs on every document change. Shelf states are saved before refiltering when filtering
		 * turns on, so they record the unfiltered tree. They are restored after refiltering when
		 * it turns off, once the full tree is back, then cleared so they are not reapplied.
		 */
		private void updateFilterAndClearTextAbstractAction(FilterExpanded filterExpanded) {
			boolean currentFilterEnabled = filterEnabled; // save current state
			final boolean filterEnable = (textField.getDocument().getLength()) > 0;
			// remember search backup when the previous state was false
			if (filterEnable != currentFilterEnabled && !currentFilterEnabled) {
				workAreaFrame.setLastSearchBackupDialogLibraryInnerShelfStates(MJWorkAreaFrame.getLibraryInnerShelfStates(filterTree));
			}
			filterEnabled = filterEnable;
			clearTextFieldAbstractAction.setEnabled(filterEnabled);
			filterTreeModel.filterUpdated();
			// restore search backup when the previous state was true and a backup exists
			if (filterEnable != currentFilterEnabled && currentFilterEnabled) {
				List<String> lastSearchBackupDialogLibraryInnerShelfStates = workAreaFrame.getLastSearchBackupDialogLibraryInnerShelfStates();
				if (lastSearchBackupDialogLibraryInnerShelfStates != null) {
					MJWorkAreaFrame.setLibraryInnerShelfStates(filterTree, lastSearchBackupDialogLibraryInnerShelfStates);
					workAreaFrame.setLastSearchBackupDialogLibraryInnerShelfStates(null);
				}
			}

			if (filterEnable) {
				MJTreeUtils.doToPath(filterTree, new MJTreeUtils.MJDoToPath() {
					@Override
					public void doToPath(TreePath treePath) {
						filterTree.expandPath(treePath);
					}
				});
				if (filterExpanded != null) {
					filterExpanded.filterExpanded(this);
				}
			}
		}

		/**
		 * The listener is added before the closing call, so that call syncs the flag, the clear
		 * action and the tree with any text already in the field.
		 */
		public MJTextFieldFilter(MJWorkAreaFrame workAreaFrame, MJMenuTreeGUITreeFilterModel filterTreeModel, MJTree filterTree, final FilterExpanded filterExpanded, JTextField textField) {
			this.workAreaFrame = workAreaFrame;
			this.filterTreeModel = filterTreeModel;
			this.filterTree = filterTree;
			this.textField = textField;
			final Document document = textField.getDocument();
			// Removing the text fires removeUpdate, which refilters and restores the shelves; the
			// action then disables itself.
			clearTextFieldAbstractAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if (document.getLength() > 0) {
							document.remove(0, document.getLength());
						}
						setEnabled(false);
					} catch (BadLocationException x) {
						throw new MInternalError(x);
					}
				}
			};
			document.addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent e) {
					updateFilterAndClearTextAbstractAction(filterExpanded);
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					updateFilterAndClearTextAbstractAction(filterExpanded);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					updateFilterAndClearTextAbstractAction(filterExpanded);
				}
			});
			updateFilterAndClearTextAbstractAction(filterExpanded);
		}

		@Override
		public boolean filter(Object node, int maximumLevenstheinDistance,
				boolean ignoreWhiteSpace) {
			if (filterEnabled) {
				if (node == null) {
					return false;
				}

				try {
					// The flag is cleared while counting so that, if the tree's model consults
					// this filter, every node passes and the raw child count comes back. The
					// finally block restores it. Nodes with children never match directly; only
					// leaves are tested against the text.
					filterEnabled = false;
					if (filterTree.getModel().getChildCount(node) != 0) {
						return false;
					}
				} finally {
					filterEnabled = true;
				}

				String nodeName = node.toString();

				if (nodeName == null) {
					return true;
				}

				// Both sides are trimmed and lowercased, so matching ignores case and surrounding
				// spaces.
				if (ignoreWhiteSpace) {
					nodeName = MStringUtil.removeWhiteSpace(nodeName.trim().toLowerCase());
				} else {
					nodeName = nodeName.trim().toLowerCase();
				}

				if ((textField == null) || (textField.getText() == null)) {
					return true;
				}

				String filter = textField.getText();
				String filterName = null;
				if (ignoreWhiteSpace) {
					filterName = MStringUtil.removeWhiteSpace(filter.trim().toLowerCase());
				} else {
					filterName = filter.trim().toLowerCase();
				}

				if (nodeName.contains(filterName)) {
					return true;
				}
				{
					// contains pattern with combined white space
					String comb_ext_filterName = filterName.replaceAll("( )+", " ");  // $JL-REG_EX$
					if (nodeName.contains(comb_ext_filterName)) {
						return true;
					}
				}
				{
					// matches pattern with complexity
					String filterPattern =  ".*" + filterName.replaceAll("( )+", "").replaceAll("\\*", ".*") + ".*"; // $JL-REG_EX$
					try {
						if (nodeName.matches(filterPattern)) {
							return true;
						} else {
							// With a non-zero distance, a name within that Levenshtein distance of
							// the space-collapsed query also matches.
							return maximumLevenstheinDistance > 0 ? MStringUtil.LevenshteinDistance(filterName.replaceAll("( )+", " "), nodeName) <= maximumLevenstheinDistance : false; // $JL-REG_EX$
						}
					} catch (PatternSyntaxException e) {
						// try to match original string, if unknown pattern
						try {
							// If the rewritten query is not a valid regex, the raw text is tried
							// as one; if that also fails the node is rejected.
							if (nodeName.matches(filter)) {
								return true;
							} else {
								return maximumLevenstheinDistance > 0 ? MStringUtil.LevenshteinDistance(filterName.replaceAll("( )+", " "), nodeName) <= maximumLevenstheinDistance : false; // $JL-REG_EX$
							}
						} catch (PatternSyntaxException e1) {
							return false;
						}
					}
				}
			} else {
				return true;
			}
		}

		@Override
		public void setFilterEnabled(boolean filterEnabled) {
			this.filterEnabled = filterEnabled;
		}

		@Override
		public boolean isFilterEnabled() {
			return filterEnabled;
		}

		public AbstractAction getClearTextFieldAbstractAction() {
			return clearTextFieldAbstractAction;
		}
	}

	/**
	 * Starts from exact matching. If the root then shows no child, fuzzy rises from 1 to 15 and
	 * stops at the first distance that gives a match. If none does, ignoreWhiteSpace is set and
	 * the distances are tried once more. With no match at all, the model ends at fuzzy 15 with
	 * whitespace ignored.
	 */
	private void filterUpdated() {
		fuzzy = 0;
		ignoreWhiteSpace = false;
		{
			int[] changedChildIndexes = new int[root.getChildCount()];
			Object[] children = new Object[root.getChildCount()];
			for (int i = 0; i < root.getChildCount(); i++) {
				changedChildIndexes[i] = i;
				children[i] = root.getChildAt(i);
			}
			int childCount = getChildCount(root);
			if (childCount <= 0) {
				// have we found something? No, let's try fuzzy search
				if (childCount == 0) {
					fuzzyLoop:
						while (true) {
							for (fuzzy = 1; fuzzy < MAXIMUM_LEVENSHTEIN_DISTANCE ; fuzzy++) {
								changedChildIndexes = new int[root.getChildCount()];
								children = new Object[root.getChildCount()];
								for (int i = 0; i < root.getChildCount(); i++) {
									changedChildIndexes[i] = i;
									children[i] = root.getChildAt(i);
								}
								childCount = getChildCount(root);
								if (childCount > 0) {
									break fuzzyLoop;
								}
							}
							fuzzy = MAXIMUM_LEVENSHTEIN_DISTANCE - 1;
							if (childCount <= 0) {
								// The whitespace-ignoring pass restarts at distance 1, so distance
								// 0 with whitespace ignored is not tried.
								if (!ignoreWhiteSpace) {
									ignoreWhiteSpace = true;
									continue;
								}
							}
							break fuzzyLoop;
						}
				}
			}
			// The event lists every raw root child, so the view reloads the whole structure under
			// the root.
			fireTreeStructureChanged(this, new Object[] { root }, changedChildIndexes, children);
		}
	}

	/**
	 * Accepts every node and reports itself disabled, so the full tree shows until setFilter is
	 * called.
	 */
	private Filter filter = new Filter() {
		@Override
		public boolean filter(Object node, int maximumLevenstheinDistance, boolean ignoreWhiteSpace) {
			return true;
		}

		@Override
		public boolean isFilterEnabled() {
			return false;
		}

		@Override
		public void setFilterEnabled(boolean filterEnabled) {
		}
	};

	public MJMenuTreeGUITreeFilterModel(TreeNode root) {
		super(root);
	}


	public void setFilter(Filter filter) {
		this.filter = filter;
		filterUpdated();
	}

	public void setFilterEnabled(boolean filterEnabled) {
		filter.setFilterEnabled(filterEnabled);
		filterUpdated();
	}

	/**
	 * A node is kept if the filter accepts it or if any descendant is kept, checked recursively;
	 * null is never kept.
	 */
	private boolean inFilter(TreeNode node) {
		if (node == null) {
			return false;
		}
		if (filter.filter(node, fuzzy, ignoreWhiteSpace)) {
			return true;
		}
		int nrOfChildren = node.getChildCount();
		for (int i = 0; i < nrOfChildren; i++) {
			TreeNode child = node.getChildAt(i);
			if (inFilter(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts only the raw children that inFilter keeps; each child must be a
	 * DefaultMutableTreeNode or the cast fails.
	 */
	@Override
	public int getChildCount(Object parent) {
		int nrOfChildren = super.getChildCount(parent);
		int matches = 0;
		for (int i = 0; i < nrOfChildren; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) super.getChild(parent, i);
			if (inFilter(child)) {
				matches++;
			}
		}
		return matches;
	}

	/**
	 * Maps a filtered index to a raw child by counting kept children in order. For raw children A
	 * (rejected), B and C (kept) and index 1, the count goes -1, 0, 1 and C is returned. An index
	 * past the last kept child gives null.
	 */
	@Override
	public Object getChild(Object parent, int index) {
		int adjusted_index = -1;

		for (int i = 0; i < super.getChildCount(parent); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) super.getChild(parent, i);
			if (inFilter(child)) {
				adjusted_index++;
			}

			if (adjusted_index == index) {
				return child;
			}
		}

		return null;
	}

}
