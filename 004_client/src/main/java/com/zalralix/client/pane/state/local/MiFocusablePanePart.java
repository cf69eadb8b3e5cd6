package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.focus.MiFocusablePart;
import com.zalralix.widgets.models.MeDirection;

import org.eclipse.core.runtime.IAdaptable;

/**
 *
 * <b>System layer:</b> Zalralix
 */
public interface MiFocusablePanePart extends MiFocusablePart, IAdaptable {

	/**
	 * @param direction specifies the direction from which the focus is coming or null if there is no direction.
	 */
	MiFocusReconciler getFocusReconciler(MeDirection direction);


	/**
	 * Decides how the part takes part in tab order; see MeFocusablePanePartType.
	 */
	MeFocusablePanePartType getFocusablePartType();

}
