package com.zalralix.urlhandler;

public interface MiHandleUrlListener {

	/**
	 * @param isLaunchUrl the URL came with the start of the client
	 * @param isLastActive it is the last URL of the queue
	 * @param isActive the client handles URLs (not stopped)
	 */
	void handleUrl(String url, boolean isLaunchUrl, boolean isLastActive, boolean isActive);
}
