package com.zalralix.api.callbacks;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Holds the answer a callback handler gives to a server callback; none until set.
 */
public final class McReturnValue<T> {

	private Object value;

	public void set(final Object value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public MiOpt<T> get() {
		return McOpt.opt((T)this.value);
	}
}
