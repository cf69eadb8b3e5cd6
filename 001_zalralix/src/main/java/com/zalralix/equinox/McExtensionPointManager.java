/*
 * Turns one Eclipse extension point into an MiExtensionPoint. Every query reads the platform
 * registry again and keeps only the elements that have the configured element name and a class
 * attribute. Extension queries then create a new object from each kept element and cast it to the
 * requested type. Contributions are identified by their "id" attribute, or by the contributing
 * bundle's name when that attribute is absent. Nothing is cached between calls, so a query sees
 * the registry as it is at that moment.
 */
package com.zalralix.equinox;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads extension points from the Eclipse extension registry. A contribution is an element
 * named elementName whose attribute classAttribute names the class to instantiate.
 */
public final class McExtensionPointManager {

	private McExtensionPointManager() {
	}

	public static <T> MiExtensionPoint<T> createClassExtensionPoint(final Class<T> type, final MiPluginId extensionPointId,
			final String elementName, final String classAttribute) {
		// Only the identifier string is kept here; the registry is not read until the first query.
		return new McClassExtensionPoint<>(type, extensionPointId.asString(), elementName, classAttribute);
	}

	/**
	 * A lightweight view of one configuration element that exposes its identity without creating
	 * the contributed class.
	 */
	private static final class McContribution implements MiExtensionPoint.MiExtensionContribution {
		private final IConfigurationElement element;

		private McContribution(final IConfigurationElement element) {
			this.element = element;
		}

		@Override
		public MiPluginId getContributionId() {
			final String id = this.element.getAttribute("id");
			// Elements without an "id" take the contributor's name, so two such elements from the
			// same bundle share an id. getExtension then returns the first of them.
			return McPluginId.create(id != null ? id : this.element.getContributor().getName());
		}

		@Override
		public String toString() {
			return getContributionId().asString();
		}
	}

	private static final class McClassExtensionPoint<T> implements MiExtensionPoint<T> {
		private final Class<T> type;
		private final String extensionPointId;
		private final String elementName;
		private final String classAttribute;

		private McClassExtensionPoint(final Class<T> type, final String extensionPointId, final String elementName, final String classAttribute) {
			this.type = type;
			this.extensionPointId = extensionPointId;
			this.elementName = elementName;
			this.classAttribute = classAttribute;
		}

		/**
		 * Builds a fresh list on every call. When the platform has no registry, the list is empty:
		 * getAllExtensions then returns nothing and getUniqueExtension fails with "found 0".
		 * Elements with another name or without the class attribute are left out, so they are
		 * never counted or instantiated.
		 */
		private List<IConfigurationElement> getElements() {
			final List<IConfigurationElement> elements = new ArrayList<>();
			final IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry == null) {
				return elements;
			}
			for (final IConfigurationElement element : registry.getConfigurationElementsFor(this.extensionPointId)) {
				if (this.elementName.equals(element.getName()) && element.getAttribute(this.classAttribute) != null) {
					elements.add(element);
				}
			}
			return elements;
		}

		/**
		 * A new instance on every call, as the registry makes them: plugin factories keep state for
		 * the one pane or window they were asked for.
		 */
		private T instantiate(final IConfigurationElement e) {
			try {
				// Both failures are wrapped in McError: a CoreException when the registry cannot
				// create the class, and a ClassCastException when the created object is not a T.
				// The message names the type, the contributing bundle and the extension point.
				return this.type.cast(e.createExecutableExtension(this.classAttribute));
			} catch (final CoreException | ClassCastException ex) {
				throw McError.create("Cannot create " + this.type.getName() + " contributed by " + e.getContributor().getName()
						+ " to " + this.extensionPointId, ex);
			}
		}

		@Override
		public MiOpt<T> getExtension(final MiPluginId contributionId) {
			for (final IConfigurationElement element : getElements()) {
				// Matches are taken in registry order and the first one wins. Only the matching
				// element is instantiated; an unknown id gives none.
				if (new McContribution(element).getContributionId().equalsTS(contributionId)) {
					return McOpt.opt(instantiate(element));
				}
			}
			return McOpt.none();
		}

		@Override
		public T getUniqueExtension() {
			final List<IConfigurationElement> elements = getElements();
			// Fails both when there are no contributions and when there are two or more. For
			// example, two elements give "found 2".
			if (elements.size() != 1) {
				throw McError.create("Expected one contribution to " + this.extensionPointId + ", found " + elements.size());
			}
			return instantiate(elements.get(0));
		}

		@Override
		public List<T> getAllExtensions() {
			final List<T> extensions = new ArrayList<>();
			for (final IConfigurationElement element : getElements()) {
				extensions.add(instantiate(element));
			}
			return extensions;
		}

		@Override
		public Iterable<MiExtensionContribution> findAllExtensionContributions() {
			final List<MiExtensionContribution> contributions = new ArrayList<>();
			for (final IConfigurationElement element : getElements()) {
				contributions.add(new McContribution(element));
			}
			return contributions;
		}
	}
}
