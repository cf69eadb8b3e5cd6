/*
 * An SWT image source that can also be observed as a MiSimpleObserved.
 */
package com.zalralix.client.layer.gui;

import com.zalralix.util.listener.MiSimpleObserved;

import org.eclipse.swt.graphics.Image;

public interface MiIconProvider extends MiSimpleObserved {

	Image getIcon();
}
