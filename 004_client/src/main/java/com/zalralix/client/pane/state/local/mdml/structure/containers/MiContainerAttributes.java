/*
 * Exposes a container's name as an MiKey and its title as an MiTitleExpression.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.util.MiKey;

public interface MiContainerAttributes {

	public MiKey getName();

	public MiTitleExpression getTitleExpression();

}
