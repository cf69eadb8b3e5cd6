/*
 * Immutable operator that holds its argument count, id and title; toString gives the title, so
 * anything that prints an operator shows that text, not the id.
 */
package com.zalralix.widgets.criteriaselector;

public class MCOperator implements MOperator {
	private final int numberOfArguments;
	private final String id;
	private final String title;

	public MCOperator(int numberOfArguments, String id, String title) {
		this.numberOfArguments = numberOfArguments;
		this.id = id;
		this.title = title;
	}

	@Override
	public int getNumberOfArguments() {
		return numberOfArguments;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
