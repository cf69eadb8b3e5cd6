/*
 * Gives access to the selected field's state and its help context key.
 */
package com.zalralix.client.common.selection;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.MiKey;

public interface MiFieldSelection {

	MiFieldState4Pane getSelectedField();

	MiKey getHelpContextString();

}
