/*
 * Read-only view of an mdml global section: root style, global functions, macro environment,
 * optional open state, per-name action configurations and optional filter configuration.
 * McMdmlGlobalDefinitions builds it, and its static get returns a cached instance.
 */
package com.zalralix.client.pane.state.local.mdml.parser;

import com.zalralix.api.parsers.mdml.ast.util.MiActionConfiguration;
import com.zalralix.api.parsers.mdml.ast.util.MiFilterConfiguration;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

/**
 * Global definitions from the <global> section of an mdml
 * file.
 */
public interface MiMdmlGlobalDefinitions {
	McMdmlStyleNode getRootStyle();

	MiSet<MiMdmlFunction<?>> getFunctions();

	MiJaxbMacroEnvironment getJaxbMacros();

	MiOpt<String> getOpenState();

	MiActionConfiguration getActionConfiguration(MiKey actionModelName);

	MiOpt<MiFilterConfiguration> getFilterConfiguration();

}
