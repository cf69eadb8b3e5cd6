package com.zalralix.client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.UIManager;

/** The icons of the client's own windows, taken from the look and feel. */
public final class MJClientIconFactory {
	private MJClientIconFactory() {
	}

	public static Icon getTreeBranchIcon() {
		return UIManager.getIcon("Tree.closedIcon");
	}

	public static Icon getTreeLeafIcon() {
		return UIManager.getIcon("Tree.leafIcon");
	}

	/** The image of the client's dialogs and windows. */
	public static Image getZalralixImageDialogs() {
		final Icon icon = UIManager.getIcon("OptionPane.informationIcon");
		final int w = icon != null ? icon.getIconWidth() : 32;
		final int h = icon != null ? icon.getIconHeight() : 32;
		final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (icon != null) {
			final Graphics g = img.createGraphics();
			icon.paintIcon(null, g, 0, 0);
			g.dispose();
		}
		return img;
	}
}
