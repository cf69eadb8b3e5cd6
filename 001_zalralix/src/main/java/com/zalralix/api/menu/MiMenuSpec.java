package com.zalralix.api.menu;

import java.io.Serializable;

/**
 * A window's menu as the server sends it, in the XML form {@link com.zalralix.api.parsers.menu.McMenuParser} reads.
 */
public interface MiMenuSpec extends Serializable {

	String getMenuXml();
}
