package com.zalralix.widgets.models.valuepicker;

/** A value picker over the entries of a server enumeration. */
public interface MiPopupPickerWidgetModel extends MiValuePickerWidgetModel {
}
