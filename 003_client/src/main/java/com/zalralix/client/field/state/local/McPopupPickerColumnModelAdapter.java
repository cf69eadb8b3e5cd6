/*
 * Column adapter for the popup picker table that reports as its width the value from the last
 * resize, while still passing each resize to the superclass.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;

public class McPopupPickerColumnModelAdapter extends McValuePickerColumnModelAdapter {
	/**
	 * Stays 0 until resized is first called.
	 */
	int width;
	McPopupPickerColumnModelAdapter(final MiTableWidgetColumnModel columnModel) {
		super(columnModel);
	}

	@Override
	public int getWidth()
	{
		return this.width;
	}

	@Override
	public void resized(final int newWidth) {
		super.resized(newWidth);
		this.width = newWidth;
	}
}
