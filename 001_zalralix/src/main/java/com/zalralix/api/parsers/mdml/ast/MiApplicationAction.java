package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * An application action, run on the server by its name.
 */
public interface MiApplicationAction extends MiBaseAction {
}
