/*
 * Groups the layout attributes of a visible element, namely insets and a title expression, with
 * containers also carrying margins.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;

public interface MiVisibleAttributes {

	public MiInsets getInsets();

	public MiTitleExpression getTitleExpression();

	public interface MiContainer extends MiVisibleAttributes {
		public MiMargins getMargins();
	}

}
