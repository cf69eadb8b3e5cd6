package com.zalralix.api.parsers.menu;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

import java.util.List;

public interface MiMenuParser {

	/** The menu tree; none when the spec holds no menu. */
	MiOpt<MiZalralixMenuNode> parse(MiMenuSpec menuSpec, MiEvaluationContext context);

	/** The workspaces the last parsed menu opens at start. */
	List<MiWorkspaceLink> getAutoStartLinks();
}
