package com.zalralix.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/** Opens files and addresses with the applications of the desktop. */
public interface MDesktop {
	void open(MINonNullComponentReference<?> owner, File file) throws IOException;

	void openURL(URL url) throws IOException;
}
