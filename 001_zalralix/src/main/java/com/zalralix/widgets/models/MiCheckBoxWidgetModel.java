package com.zalralix.widgets.models;

import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;

/**
 * A yes/no field: a check box, or (DROPDOWN_CHECKBOX) a drop-down of the items set with
 * {@link #setItems}.
 */
public interface MiCheckBoxWidgetModel extends MiValuePickerWidgetModel {

	/** None when the value is empty or invalid. */
	MiOpt<Boolean> isChecked();

	void setChecked(boolean checked);

	MeGuiWidgetType getWidgetType();

	boolean hasEmptyLineInDropdownMode();

	/** The drop-down's entries. */
	void setItems(String[] items);

	default MiText getTooltip() {
		return McText.undefined();
	}
}
