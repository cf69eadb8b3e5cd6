/*
 * Type-safe list of syntax children that adds only a labelled toString; it either wraps a given
 * list or starts empty.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;

import java.util.List;

public final class McSyntaxNodeChildList<CHILD extends MiSyntaxNode> extends McTypeSafeList<CHILD> implements MiSyntaxNode.MiChildList<CHILD> {

  private static final long serialVersionUID = 1L;

  public McSyntaxNodeChildList(final List<CHILD> children) {
    super(children);
  }

  /**
   * Starts from an empty array list created by McTypeSafe.
   */
  public McSyntaxNodeChildList() {
    super(McTypeSafe.<CHILD> createArrayList());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("McSyntaxNodeChildList: ").append(super.toString());
    return sb.toString();
  }

}
