/*
 * Read access to a product's name and version number.
 */
package com.zalralix.util.platform;

public interface MiProductVersionInformation {

	String getProductName();

	String getVersionNumber();
}
