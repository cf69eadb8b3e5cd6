package com.zalralix.util.typesafe;

/**
 * Last in, first out.
 */
public interface MiStack<T> extends MiCollection<T> {

	void push(T element);

	/**
	 * Removes and returns the top element; fails when empty.
	 */
	T pop();

	/**
	 * The top element, left on the stack; fails when empty.
	 */
	T peek();
}
