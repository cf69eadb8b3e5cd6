package com.zalralix.client;

import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialogUtil;

/** Reports exceptions no code caught, of any thread, through the client's error handling. */
public class MJThrowableHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		handle(e);
	}

	/** Called by the AWT event dispatch thread for an exception of an event. */
	public void handle(final Throwable e) {
		MClientGlobals.uncaughtException((MINonNullComponentReference<?>) MJDialogUtil.getGlobalRootFrameForUncaughtExceptions(), e, false);
	}
}
