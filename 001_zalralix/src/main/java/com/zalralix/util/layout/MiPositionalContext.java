package com.zalralix.util.layout;

/**
 * Where an element sits among its siblings: at which outer edges of its container it lies.
 */
public interface MiPositionalContext {

	boolean isHorizontallyFirst();

	boolean isHorizontallyLast();

	boolean isVerticallyFirst();

	boolean isVerticallyLast();
}
