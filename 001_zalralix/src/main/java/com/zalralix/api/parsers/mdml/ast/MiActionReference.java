package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.util.MiKey;

/**
 * An action placed by its name in the order.
 */
public interface MiActionReference extends MiAstNode {

	MiKey getReferencedActionName();
}
