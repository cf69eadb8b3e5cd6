/*
 * Type-safe list of visible children that only wraps the given list and labels its toString.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.util.typesafe.McTypeSafeList;

import java.util.List;

public class McVisibleNodeChildList<VCHILD extends MiVisibleNode> extends McTypeSafeList<VCHILD> implements MiVisibleNode.MiChildList<VCHILD> {

  private static final long serialVersionUID = 1L;

  public McVisibleNodeChildList(final List<VCHILD> children) {
    super(children);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("McVisibleNodeChildList: ")
        .append(super.toString());
    return sb.toString();
  }

}
