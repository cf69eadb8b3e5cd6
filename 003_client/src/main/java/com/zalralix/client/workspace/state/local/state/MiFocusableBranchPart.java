/*
 * A focusable part inside a branch that can also say whether it is a tab item.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.common.focus.MiFocusablePart;

public interface MiFocusableBranchPart extends MiFocusablePart {

	public boolean isTabItem();

}
