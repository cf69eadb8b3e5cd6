package com.zalralix.util;

/**
 * Common base of the client's model, state and tree objects.
 */
public abstract class McObject {
}
