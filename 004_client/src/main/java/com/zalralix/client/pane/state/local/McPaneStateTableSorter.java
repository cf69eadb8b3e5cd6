/*
 * A pane-state table sorter that adds nothing to the common table sorter.
 */
package com.zalralix.client.pane.state.local;

final class McPaneStateTableSorter extends McCommonTableSorter {

	McPaneStateTableSorter(final McPaneStateZalralix paneState) {
		super(paneState);
	}

}
