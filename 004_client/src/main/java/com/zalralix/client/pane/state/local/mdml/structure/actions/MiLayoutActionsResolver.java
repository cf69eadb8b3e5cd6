/*
 * Package-level contract for any source that can supply a set of layout actions.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.client.common.action.MiLayoutActions;

interface MiLayoutActionsResolver {
	MiLayoutActions getLayoutActions();
}
