/*
 * Disposable workspace with an id that windows use as its lookup key.
 */
package com.zalralix.client.window.common.windowworkspace;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.dispose.MiDisposable;

public interface MiGeneralWindowWorkspace extends MiDisposable {

	public MiIdentifier getId();
}
