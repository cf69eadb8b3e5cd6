package com.zalralix.client.report;

/** Wakes the threads that wait on an object's monitor. */
public final class ReportTestUtil {
	private ReportTestUtil() {
	}

	public static void notifyObject(Object object) {
		synchronized (object) {
			object.notifyAll();
		}
	}
}
