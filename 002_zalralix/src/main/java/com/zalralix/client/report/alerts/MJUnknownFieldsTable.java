/*
 * Shows field names one per row in a single read-only column with no header, and each call to
 * setUnknownFields replaces all rows.
 */
package com.zalralix.client.report.alerts;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the fields a report uses that the server no longer knows.
 */
public class MJUnknownFieldsTable extends JTable {
	private static final long serialVersionUID = 1L;

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Field" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// Returning false for every cell keeps the list read-only, even on a double click.
			return false;
		}
	};

	public MJUnknownFieldsTable() {
		setModel(model);
		setTableHeader(null);
	}

	public void setUnknownFields(List<String> fields) {
		// Clearing first makes each call replace the rows rather than add to them, and an empty
		// list leaves the table empty.
		model.setRowCount(0);
		for (final String f : fields) {
			model.addRow(new Object[] { f });
		}
	}
}
