/*
 * Contract for a group that the sidebar button shows as icons, hides or restores, and animates
 * toward using its screen rectangle.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.util.listener.MiSimpleObserved;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Defines minimize operations
 */
interface MiMinimizable extends MiSimpleObserved{
	public MiList<Image> getIcons();
	public void minimize(boolean iconize);
	boolean isVisible();
	Rectangle getRectangle();
}
