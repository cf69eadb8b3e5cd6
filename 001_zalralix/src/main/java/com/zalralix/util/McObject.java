package com.zalralix.util;

import com.zalralix.util.listener.McObserved;

/**
 * Common base of the client's model, state and tree objects: each can be observed.
 */
public abstract class McObject extends McObserved {
}
