package com.zalralix.widgets;

import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/** A widget that adds entries to its context menu, depending on where it was clicked. */
public interface MiMenuContributingWidget {

	interface MiMenuItem {

		MiText getTitle();

		MiOpt<Image> getIcon();

		void runAction();
	}

	/** @param point the clicked point, in display coordinates */
	Collection<? extends MiMenuItem> getMenuContributions(Point point);
}
