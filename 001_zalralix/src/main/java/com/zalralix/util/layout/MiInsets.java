package com.zalralix.util.layout;

public interface MiInsets {

	int getLeft();

	int getRight();

	int getTop();

	int getBottom();

	/**
	 * Left plus right.
	 */
	int getTotalHorizontal();

	/**
	 * Top plus bottom.
	 */
	int getTotalVertical();

	MiInsets add(MiInsets other);

	MiInsets add(int left, int right, int top, int bottom);

	/**
	 * Adds the container's margins as they fall on an element at the given position: an outer
	 * margin where the element lies at that edge, otherwise the intermediate spacing before it
	 * (left and top) and nothing after it (right and bottom).
	 */
	MiInsets add(MiMargins margins, MiPositionalContext position);
}
