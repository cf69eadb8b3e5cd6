/*
 * Declares the single factory method producing a window-facing workspace proxy.
 */
package com.zalralix.client.workspace.proxy;

public interface MiWorkspaceProxyFactory
{
	MiWorkspaceProxy4Window createWorkspaceProxy();
}
