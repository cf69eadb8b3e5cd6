package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.common.focus.MiFocusablePart;

/**
 * A focusable part of the workspace tree.
 */
public interface MiFocusableWorkspacePart extends MiFocusablePart {

}
