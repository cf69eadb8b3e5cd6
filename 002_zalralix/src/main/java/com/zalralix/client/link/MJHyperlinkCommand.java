/*
 * Keeps a link address as text and, on execute, parses it into a URL for the opener. An address
 * that does not parse becomes MInternalError carrying the parse exception.
 */
package com.zalralix.client.link;

import java.net.MalformedURLException;
import java.net.URL;

import com.zalralix.api.link.MLinkCommand;
import com.zalralix.util.MInternalError;

/** A link that opens a web address. */
public class MJHyperlinkCommand implements MLinkCommand {
	private final MLinkOpener opener;
	private final String url;

	public MJHyperlinkCommand(final MLinkOpener opener, final String url) {
		this.opener = opener;
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public void execute() {
		try {
			// The address is parsed on every execute, so a bad address shows only when the link is
			// used.
			this.opener.openUrl(new URL(this.url));
		} catch (final MalformedURLException e) {
			throw new MInternalError("Malformed link address: " + this.url, e);
		}
	}
}
