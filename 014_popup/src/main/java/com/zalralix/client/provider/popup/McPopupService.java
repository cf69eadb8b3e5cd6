/*
 * Registers the single client popup provider instance with the provider manager twice: once as the
 * popup value source and once as the context locale source.
 */
package com.zalralix.client.provider.popup;

import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.client.provider.popup.local.McClientPopupValueProvider;

public class McPopupService {

	public static void registerPopupProvider() {
		McPopupProviderManager.addPopupProvider(McClientPopupValueProvider.getPopupValueProvider());
		McPopupProviderManager.addContextLocaleProvider(McClientPopupValueProvider.getContextLocaleProvider());
	}
}
