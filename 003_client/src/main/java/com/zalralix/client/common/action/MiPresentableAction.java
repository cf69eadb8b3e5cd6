/*
 * An action that also carries an icon name for display.
 */
package com.zalralix.client.common.action;

import com.zalralix.util.MiKey;

public interface MiPresentableAction extends MiAction
{

	MiKey getIconName();

}
