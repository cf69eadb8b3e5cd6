package com.zalralix.api.data.panevalue;

/**
 * EMPTY: no record; EXIST: showing stored records; INIT: a new record is being initialized.
 */
public enum MePaneState {
	EMPTY, EXIST, INIT
}
