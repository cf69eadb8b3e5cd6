package com.zalralix.client.field.state.local;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The icon index may be absent, and so may the resulting position.
 */
public interface MiIconProvider {

	/**
	 * Returns the key of the icon
	 *
	 * @param iconIndex optional index of the icon
	 */
	MiKey getIcon(MiOpt<Integer> iconIndex);

	/**
	 * Returns the position of the icon
	 *
	 * @param iconIndex optional explicit index of the icon
	 */
	MiOpt<Integer> getIconPosition(MiOpt<Integer> iconIndex);

}
