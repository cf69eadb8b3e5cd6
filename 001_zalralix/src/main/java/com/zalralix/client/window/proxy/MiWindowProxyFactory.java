/*
 * Declares the single factory method producing a client-facing window proxy.
 */
package com.zalralix.client.window.proxy;

public interface MiWindowProxyFactory
{
	MiWindowProxy4Client createWindowProxy();
}
