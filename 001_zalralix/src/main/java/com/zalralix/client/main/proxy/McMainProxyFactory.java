/*
 * Supplies the shared main proxy factory through a lazy reference. Its initializer fetches the
 * single registered factory extension and then wraps it with every decorator extension, in the
 * order getAllExtensions returns them.
 */
package com.zalralix.client.main.proxy;

import com.zalralix.client.main.proxy.internal.McMainProxyFactoryExtensionPoint;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiReference;

public final class McMainProxyFactory {

	private McMainProxyFactory() {}

	private static final MiLazyReference<MiMainProxyFactory> MAIN_PROXY_FACTORY_REF = McLazyReference.create(new MiReference.MiInitializer<MiMainProxyFactory>() {
		@Override
		public MiMainProxyFactory initialize() {

			final MiExtensionPoint<MiMainProxyFactory> extensionPoint = McMainProxyFactoryExtensionPoint.getExtensionPoint();
			MiMainProxyFactory result = extensionPoint.getUniqueExtension();

			final MiExtensionPoint<MiMainProxyFactoryDecoratorFactory> decoratorextensionPoint = McMainProxyFactoryExtensionPoint.getDecoratorExtensionPoint();
			// Each decorator receives the previous result, so with decorators A then B the caller
			// gets B(A(base)), and B sees each call first.
			for( final MiMainProxyFactoryDecoratorFactory decoratorFactory : decoratorextensionPoint.getAllExtensions() ) {
				result = decoratorFactory.createDecorator(result);
			}
			return result;
		}
	});

	public static MiMainProxyFactory getMainProxyFactory() {
		return MAIN_PROXY_FACTORY_REF.get();
	}

}
