package com.zalralix.util;

/** Holds the platform the client runs on. */
public final class MThisPlatform {
	private static final MPlatform thisPlatform = new MPlatform();

	private MThisPlatform() {
	}

	public static MPlatform getThisPlatform() {
		return thisPlatform;
	}
}
