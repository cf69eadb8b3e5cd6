package com.zalralix.util.text.internal;

import com.zalralix.util.MiText;

/**
 * A text that may hold placeholders, filled in by its user.
 */
public interface MiTemplate extends MiText {
}
