package com.zalralix.client.link;

import java.net.URL;

/** Opens what a link points at. */
public interface MLinkOpener {
	void openUrl(URL url);

	void openDialog(String dialogName);
}
