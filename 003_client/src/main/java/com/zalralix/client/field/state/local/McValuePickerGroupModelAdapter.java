/*
 * Lets a value-picker group from the GUI field state be used as a value-picker group model.
 * Records, record count, created data and columns are passed straight through to the wrapped
 * group, and the title is the group's name, so the adapter holds no data of its own beyond the
 * group reference.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiText;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;

/** Adapter class that adapts
 * MiFieldState4Gui.MiValuePickerGroup to a MiValuePickerGroupModel */
final class McValuePickerGroupModelAdapter implements MiValuePickerGroupModel {

	private final MiFieldState4Gui.MiValuePickerGroup group;

	McValuePickerGroupModelAdapter(final MiFieldState4Gui.MiValuePickerGroup group) {
		this.group = group;
	}

	protected MiFieldState4Gui.MiValuePickerGroup getGroup() {
		return this.group;
	}

	@Override
	public MiTableWidgetRecord[] createData() {
		return this.group.createData();
	}

	public MiIcon getImage() {
		// Does not depend on the group: every group gets the same default icon, created through
		// the resource factory on each call.
		return McResourceFactory.getInstance().createIcon(MeGeneralIconsProvider.DEFAULT_VALUE_PICKER_PANEL_GROUP.get());
	}

	public MiText getTitle() {
		return getGroup().getName();
	}

	@Override
	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return getGroup().getColumns();
	}

	@Override
	public MiTableWidgetRecord getRecord(final int index) {
		return this.group.getRecord(index);
	}

	@Override
	public int getRecordCount() {
		return this.group.getRecordCount();
	}

	public MiCollection<MiTableWidgetRecord> getRecords() {
		return this.group.getRecords();
	}

}
