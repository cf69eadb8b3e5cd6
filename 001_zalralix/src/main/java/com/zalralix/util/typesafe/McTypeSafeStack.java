/*
 * Keeps a last-in, first-out stack on a private ArrayDeque: push, pop and peek all act at its
 * head, and pop and peek throw NoSuchElementException on an empty stack.
 */
package com.zalralix.util.typesafe;

import java.util.ArrayDeque;
import java.util.Deque;

public class McTypeSafeStack<T> extends McTypeSafeCollection<T> implements MiStack<T> {

	private static final long serialVersionUID = 1L;

	private final Deque<T> deque;

	public McTypeSafeStack() {
		this(new ArrayDeque<T>());
	}

	private McTypeSafeStack(final Deque<T> deque) {
		super(deque);
		this.deque = deque;
	}

	@Override
	public void push(final T element) {
		this.deque.push(element);
	}

	@Override
	public T pop() {
		return this.deque.pop();
	}

	@Override
	public T peek() {
		return this.deque.element();
	}
}
