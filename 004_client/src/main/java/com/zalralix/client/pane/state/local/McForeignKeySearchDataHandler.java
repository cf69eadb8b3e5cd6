/*
 * Connects a foreign key search pane to a value picker. The pane state supplies field values, the
 * current row and the row limit, the filter pane model supplies columns and records, and the
 * transfer runnable accepts the chosen row. Creation goes through create, which looks up the pane
 * field for the foreign field name and yields no handler when that field is absent. The
 * constructor then registers the handler with the pane state. Callers register one-shot callbacks
 * with addDataCallback, and dataReceived notifies each of them and drops it.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.filterpane.MiFilterPaneWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McForeignKeySearchDataHandler implements MiForeignKeySearchDataHandler {

	private final static Logger logger = LoggerFactory.getLogger(McForeignKeySearchDataHandler.class);

	private final McPaneStateForeignKeySearch searchPaneState;
	private final MiFilterPaneWidgetModel adapter;
	/**
	 * Holds the pending one-shot data callbacks. It is built over a CopyOnWriteArrayList so that
	 * dataReceived can remove entries while it iterates.
	 */
	private final MiList<MiCallback> callers = McTypeSafe.convertList(new CopyOnWriteArrayList<MiCallback>());
	private final MiIdentifier columnIdentifier;
	private final Runnable transferRunnable;

	McForeignKeySearchDataHandler(McPaneStateForeignKeySearch searchPaneState, MiFilterPaneWidgetModel adapter, MiPaneFieldState paneFieldState, Runnable transferRunnable) {
		this.searchPaneState = searchPaneState;
		this.adapter = adapter;
		// The picker group reports the id of the pane field that matched the foreign field name as
		// its column identifier.
		this.columnIdentifier = paneFieldState.getId();
		if (logger.isDebugEnabled()) {
			logger.debug("Create instance of FKSH {} for this pane state {}", this, searchPaneState);
		}
		// Registers this handler with the pane state, which can then call back into dataReceived.
		this.searchPaneState.setDataHandler(this);
		this.transferRunnable = transferRunnable;
	}

	/**
	 * Creates a new Foreign Key Search Data Handler instance
	 * @param searchPaneState This is the pane state that handles the searching
	 * @param field This is the field that we being searched (e.g. department id)
	 * @param adapter This is the filter model that will be searched
	 * @return A new instance of foreign key search data handler
	 */
	static public MiOpt<MiForeignKeySearchDataHandler> create(McPaneStateForeignKeySearch searchPaneState, MiPaneFieldState field, MiFilterPaneWidgetModel adapter, MiKey foreignFieldName, Runnable transferRunnable) {
		// Looks up the pane field whose model name is foreignFieldName; when the pane has no such
		// field, no handler is built and an empty option is returned.
		MiOpt<MiPaneFieldState> paneFieldState = searchPaneState.getPaneFields().getFieldsByModelName(foreignFieldName).toPtr();
		if (paneFieldState.isNone()) {
			return McOpt.<MiForeignKeySearchDataHandler> none();
		}
		MiForeignKeySearchDataHandler foreignKeySearchDataHandler = new McForeignKeySearchDataHandler(searchPaneState, adapter, paneFieldState.get(), transferRunnable);
		return McOpt.opt(foreignKeySearchDataHandler);
	}

	@Override
	public MiList<MiFieldState4Gui.MiValuePickerGroup> getValuePickerGroups() {
		// Holds one group while a pane state is set; otherwise the list stays empty.
		MiList<MiFieldState4Gui.MiValuePickerGroup> groups = McTypeSafe.createArrayList();
		if (searchPaneState != null) {
			groups.add(createValuePickerGroup());
		}
		return groups;
	}

	@Override
	public int getVisibleSize() {
		// The picker shows at most as many rows as the search pane's maximum row count.
		return searchPaneState.getMaxRows();
	}

	private MiFieldState4Gui.MiValuePickerGroup createValuePickerGroup() {
		return new MiFieldState4Gui.MiValuePickerGroup() {

			@Override
			public MiIdentifier getColumnIdentifier() {
				return columnIdentifier;
			}

			@Override
			public MiText getName() {
				return McText.empty();
			}

			@Override
			public Iterable<MiTableWidgetColumnModel> getColumns() {
				return adapter.getVisibleColumns();
			}

			@Override
			public void setCurrentRow(Integer row) {
				// Moves the search pane's current row to the picked row.
				searchPaneState.setCurrentRow(row, false, McOpt.none());
			}

			@Override
			public void acceptCurrentRow() {
				// Hands acceptance of the row to the transfer runnable supplied at construction.
				transferRunnable.run();
			}

			@Override
			public MiGuiValue<?> getGuiValue(MiIdentifier column, Integer row) {
				// Values come from the pane state's own field for that column; a column with no
				// matching field raises an error rather than giving an empty value.
				MiOpt<MiPaneFieldState> fieldState = searchPaneState.getFieldState(column);
				if (fieldState.isDefined()) {
					return fieldState.get().getValue(row);
				}
				throw McError.create("Unable to resolved GUI value for " + column + " in row " + row);
			}

			@Override
			public MiTableWidgetRecord<?>[] createData() {
				if (logger.isDebugEnabled()) {
					logger.debug("Create data for value picker group, {} entries", adapter.getRecordCount());
				}
				return adapter.createData();
			}

			@Override
			public MiCollection<MiTableWidgetRecord> getRecords() {
				return adapter.getRecords();
			}

			@Override
			public int getRecordCount() {
				return adapter.getRecordCount();
			}

			@Override
			public MiTableWidgetRecord getRecord(int index) {
				return adapter.getRecord(index);
			}

		};
	}

	@Override
	public void addDataCallback(MiCallback callback) {
		this.callers.add(callback);
	}

	@Override
	public void dataReceived() {
		// Each callback fires once and is then removed, so a caller must register again to hear
		// about later data; with no callers this does nothing.
		for (MiCallback caller : callers) {
			caller.dataReceived();
			this.callers.remove(caller);
		}
	}

}
