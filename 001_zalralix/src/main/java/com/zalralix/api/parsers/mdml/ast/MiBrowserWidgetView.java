package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.util.MiKey;

/**
 * A widget shown in a browser view; its children are the widget's arguments.
 */
public interface MiBrowserWidgetView extends MiAstNode {

	MiKey getSource();
}
