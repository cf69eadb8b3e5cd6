package com.zalralix.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/** The desktop of this machine, through java.awt.Desktop. */
public final class MDesktopFactory {
	private MDesktopFactory() {
	}

	/** @return the desktop, or null where Java has no desktop support. */
	public static MDesktop getDesktop() {
		if (!Desktop.isDesktopSupported()) {
			return null;
		}
		final Desktop d = Desktop.getDesktop();
		return new MDesktop() {
			@Override
			public void open(final MINonNullComponentReference<?> owner, final File file) throws IOException {
				d.open(file);
			}

			@Override
			public void openURL(final URL url) throws IOException {
				try {
					if (url.getProtocol().equals("mailto")) {
						d.mail(url.toURI());
					} else {
						d.browse(url.toURI());
					}
				} catch (final URISyntaxException e) {
					throw new IOException(e);
				}
			}
		};
	}
}
