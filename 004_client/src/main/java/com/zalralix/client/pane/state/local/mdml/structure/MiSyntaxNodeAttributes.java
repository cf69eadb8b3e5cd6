/*
 * Declares one accessor, the key naming a syntax node's attributes.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.util.MiKey;

public interface MiSyntaxNodeAttributes {

	public MiKey getName();

}
