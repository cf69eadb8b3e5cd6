package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * The create action; its children are the insert and add actions of the same actions element.
 */
public interface MiCreateAction extends MiBaseAction {

	/**
	 * The triggers run after the new record is initialized.
	 */
	MiList<MiKey> getInitPostTriggers();

	boolean hasChildren();
}
