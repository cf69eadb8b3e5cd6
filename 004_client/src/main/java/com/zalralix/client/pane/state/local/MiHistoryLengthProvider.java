/*
 * Reports a history length as a single int.
 */
package com.zalralix.client.pane.state.local;

interface MiHistoryLengthProvider {

	int getHistoryLength();

}
