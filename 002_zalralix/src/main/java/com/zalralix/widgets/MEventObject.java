package com.zalralix.widgets;

import java.util.EventObject;

/**
 * An event with an int type code that tells listeners what happened.
 */
public class MEventObject extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int type;

	public MEventObject(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
