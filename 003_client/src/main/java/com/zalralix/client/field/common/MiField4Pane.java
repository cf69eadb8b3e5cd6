/*
 * Holds the state index constant that card views use as their row.
 */
package com.zalralix.client.field.common;

public interface MiField4Pane {

	public static interface MiStateIndex {

		public static final int CARD_ROW = 0;

	}

}
