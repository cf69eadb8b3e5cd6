package com.zalralix.api.dialog.constants;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Field names every dialog may have.
 */
public final class McGenericDialogConstants {

	public static final MiKey INSTANCEKEY = McKey.key("InstanceKey");

	private McGenericDialogConstants() {
	}
}
