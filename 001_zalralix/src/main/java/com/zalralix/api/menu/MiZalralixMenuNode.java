package com.zalralix.api.menu;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * A node of a window's menu tree.
 */
public interface MiZalralixMenuNode {

	MiKey getName();

	McMenuItemAttributes getAttributes();

	MiOpt<MiZalralixMenuNode> getParent();

	Iterable<MiZalralixMenuNode> getSubNodes();

	boolean hasSubNodes();

	boolean isGroup();
}
