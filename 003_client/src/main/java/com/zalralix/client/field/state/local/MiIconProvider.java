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
	 * @param sortedRowIndex optional sorted row index
	 */
	MiKey getIcon(MiOpt<Integer> sortedRowIndex);

	/**
	 * Returns the position of the icon
	 *
	 * @param sortedRowIndex optional sorted row index
	 */
	MiOpt<Integer> getIconPosition(MiOpt<Integer> sortedRowIndex);

}
