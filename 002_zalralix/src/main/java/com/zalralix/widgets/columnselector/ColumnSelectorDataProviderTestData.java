/*
 * Supplies a fixed in-memory column tree and column selection so the column selector widget can be
 * shown without a back end. createRoot builds a root with 26 children: ten plain columns, ten
 * value columns, separators between them, and groups A and B, with group C nested inside B. The
 * constructor then picks seven selected columns by child index, so it depends on that exact
 * layout. Every node hands out the same lazily built operator array, and getNode searches the tree
 * depth first by name.
 */
package com.zalralix.widgets.columnselector;

import com.zalralix.widgets.MCSearchTreeModel;
import com.zalralix.widgets.criteriaselector.MCOperator;
import com.zalralix.widgets.criteriaselector.MOperator;

public class ColumnSelectorDataProviderTestData implements MColumnSelectorDataProvider {
	public static void testColumnSelectorDataProvider() {}
	/**
	 * Built once in the constructor; getRootNode returns this same tree instance on every call.
	 */
	final DefaultTreeNode root;
	/**
	 * Holds exactly seven entries, all filled by the constructor, and getSelectedColumns returns
	 * it as is.
	 */
	final MSelectedColumn[] selectedColumns = new MSelectedColumn[7];
	final boolean hasSelectedColumns;
	private static MOperator[] operators;

	public ColumnSelectorDataProviderTestData(boolean hasSelectedColumns) {
		this.hasSelectedColumns = hasSelectedColumns;
		root = createRoot();
		// These indices follow createRoot's layout: 0, 2 and 4 are Column0, Column2 and Column4,
		// 15 is Column3(V) and 18 is Column5(V), and only the first two have subtotals. Adding or
		// moving a root child shifts these positions, so other nodes get picked or the casts fail.
		selectedColumns[0] = new DefaultSelectedColumn(true, (MTreeNode) root.getChildAt(0));
		selectedColumns[1] = new DefaultSelectedColumn(true, (MTreeNode) root.getChildAt(2));
		selectedColumns[2] = new DefaultSelectedColumn(false, (MTreeNode) root.getChildAt(4));
		selectedColumns[3] = new DefaultSelectedColumn(false, (MTreeNode) root.getChildAt(15));
		selectedColumns[4] = new DefaultSelectedColumn(false, (MTreeNode) root.getChildAt(18));
		// Child 24 is group A, whose index 2 is A-title2(V); child 25 is group B, whose index 12
		// is B-title4.
		selectedColumns[5] = new DefaultSelectedColumn(false, (MTreeNode) root.getChildAt(24).getChildAt(2));
		selectedColumns[6] = new DefaultSelectedColumn(false, (MTreeNode) root.getChildAt(25).getChildAt(12));
	}

	public static DefaultTreeNode createRoot() {
		DefaultTreeNode root = new DefaultTreeNode("root", false, false, true);

		// The first loop puts Column0 to Column9 at indices 0 to 11, with a separator after
		// Column4 and Column9. The second loop puts the value columns at 12 to 23, with separators
		// at 17 and 21, so A lands at 24 and B at 25.
		for (int i = 0; i<10; i++) {
			root.add(new DefaultTreeNode("Column"+i, false, false, false));
			if (i==4 || i==9) root.add(new DefaultTreeNode("Seperator", false, true, false));
		}
		for (int i = 0; i<10; i++) {
			root.add(new DefaultTreeNode("Column"+i+"(V)", true, false, false));
			if (i==4 || i==7) root.add(new DefaultTreeNode("Seperator", false, true, false));
		}
		root.add(createGroup("A"));
		DefaultTreeNode B = createGroup("B");
		// C is added to B before B joins the root, so C sits at B's index 14, after B's own
		// fourteen children.
		B.add(createGroup("C"));
		root.add(B);
		return root;
	}

	/**
	 * Gives every group fourteen children: value titles 0 to 4, then plain titles 0 to 4, with
	 * each run split by a separator after titles 2 and 4. All separators in a group share one
	 * title, so getNode finds only the first of them.
	 */
	static DefaultTreeNode createGroup(String name) {
		DefaultTreeNode groupNode = new DefaultTreeNode(name, false, false, true);
		for (int i = 0; i<5; i++) {
			groupNode.add(new DefaultTreeNode(name+"-title"+i+"(V)", true, false, false));
			if (i==2 || i==4)
				groupNode.add(new DefaultTreeNode(name+"-Seperator", false, true, false));
		}
		for (int i = 0; i<5; i++) {
			groupNode.add(new DefaultTreeNode(name+"-title"+i, false, false, false));
			if (i==2 || i==4)
				groupNode.add(new DefaultTreeNode(name+"-Seperator", false, true, false));
		}
		return groupNode;
	}

	@Override
	public MTreeNode getRootNode() {
		return root;
	}

	@Override
	public MSelectedColumn[] getSelectedColumns() {
		// Returns null rather than an empty array when built with false. Otherwise it returns the
		// same array on every call, so a caller's writes to it are seen by later callers.
		return hasSelectedColumns ? selectedColumns : null;
	}

	@Override
	public Object[] getAlignmentTypes() {
		return new String[] {"Left", "Center", "Right"};
	}

	@Override
	public Object[] getWidthTypes() {
		return new String[] {"cm","points","inch"};
	}

	@Override
	public MReportLayout getReportLayout() {
		// Builds a new layout on each call, with title, header and footer all unset and unused.
		return new MReportLayout() {
			@Override
			public String getFooter() {
				return null;
			}

			@Override
			public String getHeader() {
				return null;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public boolean getUseFooter() {
				return false;
			}

			@Override
			public boolean getUseHeader() {
				return false;
			}

			@Override
			public boolean getUseTitle() {
				return false;
			}

		};
	}

	@Override
	public String getReportTitle() {
		return "Report Title";
	}

	/**
	 * Pairs a tree node with a subtotal flag; its column layout uses no alignment, width or title.
	 */
	static class DefaultSelectedColumn implements MSelectedColumn {
		boolean subtotal;
		MTreeNode node;

		public DefaultSelectedColumn(boolean subtotal, MTreeNode node) {
			this.subtotal = subtotal;
			this.node = node;
		}

		@Override
		public boolean getSubtotal() {
			return subtotal;
		}

		@Override
		public MTreeNode getTreeNode() {
			return node;
		}

		@Override
		public MColumnLayout getColumnLayout() {
			return new MColumnLayout() {

				@Override
				public Object getAlignmentType() {
					return null;
				}

				@Override
				public Object getWidthType() {
					return null;
				}

				@Override
				public float getWidth() {
					return 0;
				}

				@Override
				public String getTitle() {
					return null;
				}

				@Override
				public boolean getUseAlignment() {
					return false;
				}

				@Override
				public boolean getUseWidth() {
					return false;
				}

				@Override
				public boolean getUseTitle() {
					return false;
				}
			};
		}
	}

	public static class DefaultTreeNode extends MCSearchTreeModel.MCClonableTreeNode implements MTreeNode {
		private final String title;
		private final boolean isValue;
		private final boolean isSeperator;
		private final boolean isGroup;
		private final MFieldDefinition fieldDefinition;

		public DefaultTreeNode(String title, boolean isValue, boolean isSeperator, boolean isGroup) {
			this.title = title;
			this.isValue = isValue;
			this.isSeperator = isSeperator;
			this.isGroup = isGroup;

			// Reuses the node's title as field name, name and title; every field has type STRING
			// and is not mandatory.
			this.fieldDefinition = new MFieldDefinition() {
				@Override
				public String getFieldName() {
					return title;
				}
				@Override
				public String getName() {
					return title;
				}
				@Override
				public String getRelationName() {
					return "";
				}
				@Override
				public String getTitle() {
					return title;
				}
				@Override
				public String getType() {
					return "STRING";
				}
				@Override
				public boolean isMandatory() {
					return false;
				}

				@Override
				public boolean isClonable() {
					return true;
				}

				@Override
				public String getDescription() {
					return null;
				}

			};
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getDescription() {
			return "Description for "+title;
		}

		@Override
		public String getName() {
			return title;
		}

		@Override
		public String getUnqualifiedName() {
			return title;
		}

		@Override
		public String toString() {
			return getTitle();
		}

		@Override
		public boolean hasChildren() {
			return getChildCount() > 0;
		}

		@Override
		public boolean isGroup() {
			return isGroup;
		}

		/**
		 * True for plain and value columns alike, and false for the root, the groups and the
		 * separators.
		 */
		@Override
		public boolean isField() {
			return !isGroup && !isSeperator;
		}

		@Override
		public boolean isLeaf() {
			return !hasChildren();
		}

		@Override
		public boolean isSeperator() {
			return isSeperator;
		}

		@Override
		public boolean isValue() {
			return isValue;
		}

		@Override
		public boolean isSubstituted() {
			return false;
		}

		@Override
		public MOperator[] getOperators() {
			return ColumnSelectorDataProviderTestData.getOperators();
		}

		/**
		 * Preorder search: it checks this node first, then each child subtree in order, and
		 * returns the first node whose name matches. A null name throws NullPointerException at
		 * the first equals call.
		 */
		@Override
		public MTreeNode getNode(String name) {
			if (name.equals(getName())) return this;
			for (int i = 0; i < getChildCount(); i++) {
				MTreeNode node = ((MTreeNode)getChildAt(i)).getNode(name);
				if (node!=null) return node;
			}
			return null;
		}

		@Override
		public MFieldDefinition getFieldDefinition() {
			return fieldDefinition;
		}
	}

	public static MOperator[] getOperators() {
		// Built on the first call and kept in the static field, so every node and every caller
		// shares one array of nine operators.
		if (operators==null) {
			operators = new MOperator[9];
			operators[0] = new MCOperator(1, "=", "equal");
			operators[1] = new MCOperator(1, "<>", "not equal");
			operators[2] = new MCOperator(1, ">", "grather than");
			operators[3] = new MCOperator(1, "<", "less than");
			operators[4] = new MCOperator(1, ">=", "grather than or equal");
			operators[5] = new MCOperator(1, "<=", "less than or equal");
			operators[6] = new MCOperator(2, "between", "between");
			operators[7] = new MCOperator(3, "3 args","3 args");
			operators[8] = new MCOperator(0, "Ikke udfyldt","Ikke udfyldt");
		}
		return operators;
	}
}
