package com.zalralix.client.window.state.local.state;

import com.zalralix.client.common.focus.MiFocusablePart;

/**
 * This interface identifies parts of the client window, which can receive focus.
 * Needs to be implemented by a client workspace.
 */
public interface MiFocusableWindowPart extends MiFocusablePart {}
