package com.zalralix.client.workspace.gui.local.layout;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Used to bind a control's layout data to the size and location of another (placeholder) control.
 * This simply uses the placeholder control's size and location as the control's size and location.
 */
public class McBindLayout extends Layout
{
	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		// The composite's own size is read from its own layout data, so the composite itself must
		// carry an McBindData; the width and height hints are ignored.
		McBindData pd = (McBindData) composite.getLayoutData();
		return pd.getPlaceholder().getSize();
	}

	@Override
	protected void layout(Composite composite, boolean flushCache)
	{
		Control[] children = composite.getChildren();
		for (int i = children.length; i > 0; i--) {
			Control control = children[i - 1];
			// Every child must carry an McBindData, or this cast fails.
			McBindData pd = (McBindData) (control.getLayoutData());
			Control placeholder = pd.getPlaceholder();
			layoutControl(control, placeholder, false);
		}
	}

	static private Point convertLocation(Control dest, Control src)
	{
		// Goes through display coordinates so the placeholder and the bound control may have
		// different parents.
		Point absolute = src.getParent().toDisplay(src.getLocation());
		return dest.getParent().toControl(absolute);
	}

	static public void layoutControl(Control control, Control placeholder, boolean flushCache)
	{
		Point location = convertLocation(control, placeholder);
		Point size = placeholder.getSize();
		control.setSize(size);
		control.setLocation(location);
		// Nested composites are laid out again because their size has just changed.
		if (control instanceof Composite) {
			((Composite) control).layout(flushCache);
		}
	}
}
