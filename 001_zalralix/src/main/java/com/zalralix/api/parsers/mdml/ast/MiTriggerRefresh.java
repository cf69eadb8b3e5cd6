package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import jaxb.mdml.structure.XeRefreshType;

/**
 * A trigger step that refreshes the pane or the workspace.
 */
public interface MiTriggerRefresh extends MiAstNode {

	XeRefreshType getRefreshType();
}
