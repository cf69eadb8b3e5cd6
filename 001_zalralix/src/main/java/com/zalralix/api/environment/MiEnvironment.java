package com.zalralix.api.environment;

import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.Map;

/**
 * A tree of values by dotted path (e.g. "user.role.names"); each node holds values of any type.
 */
public interface MiEnvironment {

	/** The node at the path below this one; an undefined node when there is none. */
	MiEnvironment getEnvironment(String path);

	default MiEnvironment getEnvironment(final Path path) {
		return getEnvironment(path.toString());
	}

	/** The node exists and holds values or nodes. */
	boolean isDefined();

	/** The first value of the type; NoMatchingElementException when there is none. */
	<T> T getValue(Class<T> type);

	<T> MiOpt<T> getValueOpt(Class<T> type);

	<T> MiSet<T> getValues(Class<T> type);

	<T> MiList<T> listValues(Class<T> type);

	MiList<Object> listValues();

	MiSet<Class<?>> getTypes();

	/** The plugin that contributed this node, undefined for the server's values. */
	MiPluginId getContributionId();

	Collection<Path> getContributionPaths();

	MiSet<Map.Entry<Path, MiSet<MiEnvironment>>> getPathContributions();

	/** No value of the asked type. */
	class NoMatchingElementException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NoMatchingElementException(final String message) {
			super(message);
		}
	}

	/** More than one value where one was asked for. */
	class NoUniqueElementException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NoUniqueElementException(final String message) {
			super(message);
		}
	}

	final class Path implements Comparable<Path> {
		private final String path;

		public Path(final String path) {
			this.path = path;
		}

		/** The names of the path, outermost first. */
		public java.util.List<String> elements() {
			return java.util.Arrays.asList(this.path.split("\\."));
		}

		@Override
		public int compareTo(final Path o) {
			return this.path.compareTo(o.path);
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof Path && ((Path)obj).path.equals(this.path);
		}

		@Override
		public int hashCode() {
			return this.path.hashCode();
		}

		@Override
		public String toString() {
			return this.path;
		}
	}
}
