package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneActions {

	/**
	 * The three overloads build a runtime action from an action spec, a URL expression or a
	 * workspace link expression, each with its action properties.
	 */
	MiPresentableAction createRuntimeAction(MiKey actionName, MiKey actionModelName, MiActionSpec actionSpec, MiActionProperties actionProperties);


	MiPresentableAction createRuntimeAction(MiKey actionName, MiUrlExpression urlExpression, MiActionProperties actionProperties);


	MiPresentableAction createRuntimeAction(MiKey actionName, MiWsLinkExpression wsLinkExpression, MiActionProperties actionProperties);


	/**
	 * disabledDefinedByLayout tells whether the layout defines the action's disabled expression;
	 * none is returned when no spec has that name.
	 */
	MiOpt<MiActionSpec> getActionSpec(MiKey name, boolean disabledDefinedByLayout);


	MiMap<MiKey, MiActionSpec> getActionSpecs();


	/**
	 * Returns none when no runtime action was created for that source.
	 */
	MiOpt<MiPresentableAction> getRuntimeActionBySource(MiKey source);

}
