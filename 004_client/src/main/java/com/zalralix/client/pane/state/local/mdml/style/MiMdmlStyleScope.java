/*
 * A scope of MDML style nodes that also carries a macro environment.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.common.scope.MiScope;

public interface MiMdmlStyleScope extends MiScope<MiMdmlStyleNode>{

	MiJaxbMacroEnvironment getMacroEnvironment();

}
