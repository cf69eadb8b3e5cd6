package com.zalralix.equinox;

import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.MiPluginId;

import java.util.List;

/**
 * The contributions to one extension point, each an instance of T created from a class attribute.
 */
public interface MiExtensionPoint<T> {

	interface MiExtensionContribution {
		/**
		 * The contribution's "id" attribute, or the contributing bundle when it has none.
		 */
		MiPluginId getContributionId();
	}

	MiOpt<T> getExtension(MiPluginId contributionId);

	/**
	 * Fails unless exactly one contribution exists.
	 */
	T getUniqueExtension();

	List<T> getAllExtensions();

	Iterable<MiExtensionContribution> findAllExtensionContributions();
}
