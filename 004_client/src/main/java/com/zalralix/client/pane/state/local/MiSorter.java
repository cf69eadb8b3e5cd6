/*
 * Names a typed list of pane field states with no added members.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.typesafe.MiList;

public interface MiSorter extends MiList<MiPaneFieldState> {

	// Marker interface
}
