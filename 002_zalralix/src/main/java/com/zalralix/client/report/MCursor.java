package com.zalralix.client.report;

/** The wait cursor of a report window. */
public interface MCursor {
	void wait(boolean waiting);
}
