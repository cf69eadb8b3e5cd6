package com.zalralix.util.text.internal;

/**
 * Marks the owner of a message package; the owner's class loader finds the package's files.
 */
public interface MiPropertyText {
}
