package com.zalralix.util.layout;

/**
 * Spacing inside a container: outer margins at its edges and intermediate spacing between
 * children.
 */
public interface MiMargins {

	int getLeft();

	int getRight();

	int getTop();

	int getBottom();

	int getIntermediateHorizontal();

	int getIntermediateVertical();

	/**
	 * The outer margins grown by the insets; the intermediate spacing stays.
	 */
	MiMargins add(MiInsets insets);
}
