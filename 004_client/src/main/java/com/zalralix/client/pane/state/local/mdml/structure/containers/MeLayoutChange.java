package com.zalralix.client.pane.state.local.mdml.structure.containers;

public enum MeLayoutChange {
  /** No change. */
  NONE,
  /** Minor change that does not evaluate the layout size, but perhaps repaint. */
  MINOR,
  /** Major change is signalled, entire layout is reevaluated. */
  MAJOR;

  /**
   * Returns the larger change by declaration order, NONE < MINOR < MAJOR. Reordering the constants
   * changes the result.
   */
  public static MeLayoutChange max(MeLayoutChange one, MeLayoutChange two) {
    return (one.ordinal() < two.ordinal()) ? two : one;
  }

}
