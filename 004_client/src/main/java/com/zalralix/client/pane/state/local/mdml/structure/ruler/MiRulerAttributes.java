/*
 * Read-only view of ruler flags; in McRulerAttributes an undefined option means neither the
 * element nor its ancestors set the flag.
 */
package com.zalralix.client.pane.state.local.mdml.structure.ruler;

import com.zalralix.util.MiOpt;

public interface MiRulerAttributes {
	public MiOpt<Boolean> getEncloseAlignment();

	public MiOpt<Boolean> getEncloseLabelAlignment();

	public MiOpt<Boolean> getEncloseIntervalAlignment();

	public MiOpt<Boolean> isFixedLabelSize();

	public MiOpt<Boolean> isFixedHeaderSize();
}
