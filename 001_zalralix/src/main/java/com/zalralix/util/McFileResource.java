package com.zalralix.util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A named file with its contents, e.g. a spec or a report the server sends, or a file the user
 * picked. The name may carry a namespace (a folder-like prefix).
 */
public final class McFileResource implements MiEqualsTS<McFileResource>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	private static final McFileResource EMPTY = new McFileResource(McKey.undefined(), McKey.undefined(), new byte[0],
			DEFAULT_CONTENT_TYPE, MeActionType.SAVE, new McDescriptor(false), "");

	/**
	 * What the client does with a file the server created: offer to save it, or show it.
	 */
	public enum MeActionType {
		SAVE, SHOW
	}

	/**
	 * How the server wants the file stored.
	 */
	public static final class McDescriptor implements Serializable {

		private static final long serialVersionUID = 1L;

		private final boolean useSerialNumber;

		public McDescriptor(final boolean useSerialNumber) {
			this.useSerialNumber = useSerialNumber;
		}

		/**
		 * Whether each copy gets a numbered name of its own instead of replacing the last one.
		 */
		public boolean useSerialNumber() {
			return this.useSerialNumber;
		}
	}

	private final MiKey namespace;
	private final MiKey name;
	private final byte[] contents;
	private final String contentType;
	private final MeActionType actionType;
	private final McDescriptor descriptor;
	private final String originDescriptor;

	public McFileResource(final MiKey namespace, final MiKey name, final byte[] contents, final String contentType, final MeActionType actionType,
			final McDescriptor descriptor, final String originDescriptor) {
		this.namespace = namespace;
		this.name = name;
		this.contents = contents.clone();
		this.contentType = contentType;
		this.actionType = actionType;
		this.descriptor = descriptor;
		this.originDescriptor = originDescriptor;
	}

	/**
	 * Reads the file; its content type is guessed from the name.
	 */
	public McFileResource(final MiKey name, final File file) throws IOException {
		this(McKey.undefined(), name, Files.readAllBytes(file.toPath()), guessContentType(file.getName()), MeActionType.SAVE,
				new McDescriptor(false), file.getAbsolutePath());
	}

	public static McFileResource empty() {
		return EMPTY;
	}

	private static String guessContentType(final String filename) {
		final String guessed = URLConnection.guessContentTypeFromName(filename);
		return guessed != null ? guessed : DEFAULT_CONTENT_TYPE;
	}

	public boolean isEmpty() {
		return this.name.isUndefined() && this.contents.length == 0;
	}

	public MiKey getName() {
		return this.name;
	}

	public byte[] getContents() {
		return this.contents.clone();
	}

	public String getContentType() {
		return this.contentType;
	}

	public MeActionType getActionType() {
		return this.actionType;
	}

	public McDescriptor getDescriptor() {
		return this.descriptor;
	}

	/**
	 * Where the file came from, e.g. its path or the server call that sent it.
	 */
	public String getOriginDescriptor() {
		return this.originDescriptor;
	}

	/**
	 * The file name; made safe for the file system when asked (see MiKey.asFilename).
	 */
	public String asFilename(final boolean safe) {
		return safe ? this.name.asFilename() : this.name.asString();
	}

	public String asNamespacedFilename() {
		return asNamespacedFilename(false);
	}

	/**
	 * "namespace/name", or the name alone without a namespace.
	 */
	public String asNamespacedFilename(final boolean safe) {
		final String filename = asFilename(safe);
		if (this.namespace.isUndefined()) {
			return filename;
		}
		return (safe ? this.namespace.asFilename() : this.namespace.asString()) + "/" + filename;
	}

	/**
	 * Equal when the namespaced names and the contents are.
	 */
	@Override
	public boolean equalsTS(final McFileResource other) {
		return other != null && this.namespace.equalsTS(other.namespace) && this.name.equalsTS(other.name)
				&& Arrays.equals(this.contents, other.contents);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McFileResource && equalsTS((McFileResource) obj);
	}

	@Override
	public int hashCode() {
		return 31 * this.name.hashCode() + Arrays.hashCode(this.contents);
	}

	@Override
	public String toString() {
		return asNamespacedFilename() + " (" + this.contents.length + " bytes, " + this.contentType + ")";
	}
}
