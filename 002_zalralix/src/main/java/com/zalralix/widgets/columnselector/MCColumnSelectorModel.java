package com.zalralix.widgets.columnselector;

import com.zalralix.client.local.MText;
import com.zalralix.client.report.MCColumnSelector;
import com.zalralix.util.MListenerSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of a report: the field tree to choose from and the columns chosen, in order.
 * Listeners hear each change of the chosen columns.
 */
public class MCColumnSelectorModel implements MColumnSelectorDataProvider {
	private static final Object[] ALIGNMENT_TYPES = { "Left", "Center", "Right" };
	private static final Object[] WIDTH_TYPES = { "cm", "points", "inch" };

	public static class MCSelectedColumn implements MSelectedColumn {
		private final MTreeNode node;
		private final boolean subtotal;

		public MCSelectedColumn(MTreeNode node, boolean subtotal) {
			this.node = node;
			this.subtotal = subtotal;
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
			return null;
		}

		@Override
		public String toString() {
			return node.getTitle();
		}
	}

	private final MCColumnSelector.ReportTitle reportTitle;
	private final MTreeNode root;
	private final String layoutId;
	private final MText mtext;
	private final List<MSelectedColumn> selected = new ArrayList<MSelectedColumn>();
	private final MListenerSupport listeners = new MListenerSupport(new MListenerSupport.Fire() {
		@Override
		public void changed(Object listener, Object arg) {
			((MColumnSelectorListener)listener).columnSelectionChanged((MSelectedColumn[])arg);
		}
	});

	public MCColumnSelectorModel(MCColumnSelector.ReportTitle reportTitle, MTreeNode root, MSelectedColumn[] selected, String layoutId, MText mtext) {
		this.reportTitle = reportTitle;
		this.root = root;
		this.layoutId = layoutId;
		this.mtext = mtext;
		if (selected != null) {
			this.selected.addAll(Arrays.asList(selected));
		}
	}

	@Override
	public MTreeNode getRootNode() {
		return root;
	}

	/** @return the chosen columns, or null when none are chosen */
	@Override
	public MSelectedColumn[] getSelectedColumns() {
		return selected.isEmpty() ? null : selected.toArray(new MSelectedColumn[selected.size()]);
	}

	/** Adds a field as the last column; groups and separators are not columns. */
	public void addColumn(MTreeNode field) {
		if (field.isField()) {
			selected.add(new MCSelectedColumn(field, false));
			listeners.fireChanged(getSelectedColumns());
		}
	}

	public void removeColumn(int index) {
		selected.remove(index);
		listeners.fireChanged(getSelectedColumns());
	}

	/** Moves a column one place up (-1) or down (+1); moves past either end are ignored. */
	public void moveColumn(int index, int direction) {
		final int to = index + direction;
		if (to >= 0 && to < selected.size()) {
			selected.add(to, selected.remove(index));
			listeners.fireChanged(getSelectedColumns());
		}
	}

	/**
	 * Value fields are the sums themselves and cannot be subtotalled.
	 *
	 * @return false, with nothing changed, for a value field
	 */
	public boolean setSubtotal(int index, boolean subtotal) {
		final MSelectedColumn column = selected.get(index);
		if (subtotal && column.getTreeNode().isValue()) {
			return false;
		}
		selected.set(index, new MCSelectedColumn(column.getTreeNode(), subtotal));
		listeners.fireChanged(getSelectedColumns());
		return true;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public MText getMtext() {
		return mtext;
	}

	@Override
	public Object[] getAlignmentTypes() {
		return ALIGNMENT_TYPES.clone();
	}

	@Override
	public Object[] getWidthTypes() {
		return WIDTH_TYPES.clone();
	}

	@Override
	public MReportLayout getReportLayout() {
		return null;
	}

	@Override
	public String getReportTitle() {
		return reportTitle.getTitle();
	}

	public void addListener(MColumnSelectorListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(MColumnSelectorListener listener) {
		listeners.removeListener(listener);
	}
}
