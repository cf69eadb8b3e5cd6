package com.zalralix.resourcemanager;

/**
 * GUI that can be taken down while hidden to free handles, and is built again when needed.
 */
public interface MiSuspendableGuiResource<R> {

	/**
	 * The root; builds it again when suspended.
	 */
	R get();

	boolean isSuspended();

	/** True while get() builds a suspended GUI again. */
	boolean isReallocating();

	void suspend();

	/** Frees the GUI for good. */
	void release();
}
