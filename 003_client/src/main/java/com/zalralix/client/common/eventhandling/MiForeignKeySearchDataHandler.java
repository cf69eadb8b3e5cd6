package com.zalralix.client.common.eventhandling;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.util.typesafe.MiList;

/**
 * Holds value-picker data for a foreign key search and notifies callbacks once the data is
 * available.
 */
public interface MiForeignKeySearchDataHandler
{
	/**
	 * Notified once the data is available. See addDataCallback for the synchronous case.
	 */
	interface MiCallback
	{
		void dataReceived();
	}

	/**
	 * If there is no data then this will be empty.
	 * This object is thread safe (synchronized)
	 */
	MiList<MiFieldState4Gui.MiValuePickerGroup> getValuePickerGroups();

	/**
	 * The specified MiCallback will be called once data is available.
	 * If data is already available then this method calls the MiCallback synchronously
	 * which is important to synchronize completion with the GUI thread
	 */
	void addDataCallback( MiCallback callback );

	/**
	 * Returns -1 if there is no data
	 */
	int getVisibleSize();

	void dataReceived();

}
