package com.zalralix.os;

/**
 * Operating system specific services of the client.
 */
public interface MiOSTool {

	/**
	 * Registers the command as the handler of URIs with the given scheme, e.g. "zalralix:".
	 */
	void registerUriHandler(String scheme, String command, String iconPath);
}
