/*
 * Covers wizard finish and cancel behaviour and button titles; only performFinish returns a
 * result.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.util.MiText;

public interface MiWizardStrategy {

	boolean performFinish();

	void performCancel();

	boolean canFinish();

	MiText finishButtonTitle();

	MiText cancelButtonTitle();

}
