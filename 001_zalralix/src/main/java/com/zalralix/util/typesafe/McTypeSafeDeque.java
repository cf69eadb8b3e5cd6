/*
 * Exposes a java.util Deque as MiDeque by forwarding each deque call to it, while the inherited
 * collection methods reach the same object through the superclass.
 */
package com.zalralix.util.typesafe;

import java.util.Deque;
import java.util.Iterator;

public class McTypeSafeDeque<T> extends McTypeSafeCollection<T> implements MiDeque<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The same object the superclass holds, kept here with its Deque type.
	 */
	private final Deque<T> deque;

	public McTypeSafeDeque(final Deque<T> deque) {
		super(deque);
		this.deque = deque;
	}

	@Override
	public void addFirst(final T e) {
		this.deque.addFirst(e);
	}

	@Override
	public void addLast(final T e) {
		this.deque.addLast(e);
	}

	@Override
	public boolean offerFirst(final T e) {
		return this.deque.offerFirst(e);
	}

	@Override
	public boolean offerLast(final T e) {
		return this.deque.offerLast(e);
	}

	/**
	 * removeFirst and getFirst throw NoSuchElementException on an empty deque, while pollFirst and
	 * peekFirst return null.
	 */
	@Override
	public T removeFirst() {
		return this.deque.removeFirst();
	}

	@Override
	public T removeLast() {
		return this.deque.removeLast();
	}

	@Override
	public T pollFirst() {
		return this.deque.pollFirst();
	}

	@Override
	public T pollLast() {
		return this.deque.pollLast();
	}

	@Override
	public T getFirst() {
		return this.deque.getFirst();
	}

	@Override
	public T getLast() {
		return this.deque.getLast();
	}

	@Override
	public T peekFirst() {
		return this.deque.peekFirst();
	}

	@Override
	public T peekLast() {
		return this.deque.peekLast();
	}

	@Override
	public boolean removeFirstOccurrence(final Object o) {
		return this.deque.removeFirstOccurrence(o);
	}

	@Override
	public boolean removeLastOccurrence(final Object o) {
		return this.deque.removeLastOccurrence(o);
	}

	/**
	 * offer inserts at the tail, while remove, poll, element and peek act at the head.
	 */
	@Override
	public boolean offer(final T e) {
		return this.deque.offer(e);
	}

	@Override
	public T remove() {
		return this.deque.remove();
	}

	@Override
	public T poll() {
		return this.deque.poll();
	}

	@Override
	public T element() {
		return this.deque.element();
	}

	@Override
	public T peek() {
		return this.deque.peek();
	}

	/**
	 * push and pop work at the head, so they match addFirst and removeFirst.
	 */
	@Override
	public void push(final T e) {
		this.deque.push(e);
	}

	@Override
	public T pop() {
		return this.deque.pop();
	}

	/**
	 * Walks from the last element to the first.
	 */
	@Override
	public Iterator<T> descendingIterator() {
		return this.deque.descendingIterator();
	}
}
