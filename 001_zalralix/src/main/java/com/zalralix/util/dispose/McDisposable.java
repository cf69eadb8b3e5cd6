package com.zalralix.util.dispose;

/**
 * Base of dispose listeners.
 */
public abstract class McDisposable implements MiDisposable {
}
