package com.zalralix.api.link;

/** What a link of a field does when the user follows it. */
public interface MLinkCommand {
	void execute();
}
