package com.zalralix.client.report;

/** A progress bar that runs without an end value while the server works. */
public interface MContinuesProgressBar {
	void start();

	void stop();
}
