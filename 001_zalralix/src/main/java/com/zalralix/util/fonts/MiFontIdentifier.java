package com.zalralix.util.fonts;

/**
 * Names a font face.
 */
public interface MiFontIdentifier {

	String getName();
}
