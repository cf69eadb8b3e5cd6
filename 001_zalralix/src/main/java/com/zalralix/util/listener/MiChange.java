package com.zalralix.util.listener;

/**
 * What one change id carries to the listeners.
 */
public interface MiChange {
}
