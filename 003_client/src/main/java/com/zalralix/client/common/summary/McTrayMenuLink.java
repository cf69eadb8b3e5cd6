/*
 * A leaf tray menu entry with a title, an optional URI and a default flag, and no children. The
 * URI is either set directly or derived from a workspace link, which is wrapped in a window link,
 * then in a client link, and converted. accept calls the visitor's link method.
 */
package com.zalralix.client.common.summary;

import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.McWindowLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McTrayMenuLink implements MiTrayMenuNode {

	static public class Builder implements MiBuilder<MiTrayMenuNode> {

		private final MiText title;
		private MiOpt<URI> theUri = McOpt.none();
		/**
		 * Stays false unless setDefault is called.
		 */
		private boolean theDefault;

		public Builder(final MiText title) {
			this.title = title;
		}

		/**
		 * Replaces any URI set earlier, including one derived by setWorkspaceLink, so the last
		 * call wins.
		 */
		public Builder setUri(final URI uri) {
			this.theUri = McOpt.opt(uri);
			return this;
		}

		/**
		 * If toUri throws URISyntaxException, the failure is logged and the URI set before is kept
		 * (none by default). The builder still returns normally, so build can yield a link with no
		 * URI.
		 */
		public Builder setWorkspaceLink(final MiWorkspaceLink workspaceLink) {
			final MiWindowLink windowLink = new McWindowLink.Builder(workspaceLink).build();
			final McClientLink clientLink = new McClientLink.Builder(windowLink).build();
			try {
				this.theUri = McOpt.opt(clientLink.toUri());
			} catch (final URISyntaxException e) {
				if (logger.isErrorEnabled()) {
					logger.error("The workspace link could not be converted to a URI: {} : {}", clientLink.toString(), e);
				}
			}
			return this;
		}

		public Builder setDefault(final boolean isDefault) {
			this.theDefault = isDefault;
			return this;
		}

		@Override
		public MiTrayMenuNode build() {
			return new McTrayMenuLink(this);
		}

	}

	/**
	 * Shared by all instances and used by the builder's workspace-link conversion.
	 */
	static private final Logger logger = LoggerFactory.getLogger(McTrayMenuLink.class);
	private final MiText title;
	private final MiOpt<URI> uri;
	private final boolean isDefault;

	private McTrayMenuLink(final Builder builder) {
		this.title = builder.title;
		this.uri = builder.theUri;
		this.isDefault = builder.theDefault;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiOpt<URI> getUri() {
		return this.uri;
	}

	@Override
	public MiList<MiTrayMenuNode> getChildren() {
		return McTypeSafe.emptyList();
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.visitLink(this);
	}

	/**
	 * Leaves out the default flag and ends with a line break.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McTrayMenuLink [title=");
		builder.append(this.title);
		builder.append(", uri=");
		builder.append(this.uri);
		builder.append("]\n");
		return builder.toString();
	}

}
