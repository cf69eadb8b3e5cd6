/*
 * Wraps an existing main proxy factory in a decorating one.
 */
package com.zalralix.client.main.proxy;

public interface MiMainProxyFactoryDecoratorFactory {

	MiMainProxyFactory createDecorator(MiMainProxyFactory original);
}
