/*
 * A scope of MDML style nodes, built on McScope, that also carries a macro environment. Its
 * constructors either start without a base scope, reuse a base scope's macro environment, or pair
 * a base scope with a different environment.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.common.scope.McScope;

public class McMdmlStyleScope extends McScope<MiMdmlStyleNode> implements MiMdmlStyleScope {

	private final MiJaxbMacroEnvironment macroEnv;

	public McMdmlStyleScope(final MiJaxbMacroEnvironment macroEnv) {
		this.macroEnv = macroEnv;
	}

	public McMdmlStyleScope(final MiMdmlStyleScope styleScope) {
		super(styleScope);
		this.macroEnv = styleScope.getMacroEnvironment();
	}

	public McMdmlStyleScope(final MiMdmlStyleScope styleScope, final MiJaxbMacroEnvironment macroEnv) {
		super(styleScope);
		this.macroEnv = macroEnv;
	}

	@Override
	public MiJaxbMacroEnvironment getMacroEnvironment() {
		return macroEnv;
	}
}
