/*
 * Holds the presentation children of a node in a type-safe list and works out the direction they
 * are laid out in. A direction fixed at construction wins. When it is UNDEFINED, only the first
 * child is consulted. A first child that is a form scope or form group scope lends the direction
 * of its own child list, so the lookup can recurse down nested scopes. An empty list falls back to
 * VERTICAL.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafeList;

import java.util.Iterator;
import java.util.List;

public class McPresentationNodeChildList<CHILD extends MiPresentationNode> extends McTypeSafeList<CHILD> implements MiPresentationNode.MiChildList<CHILD>  {

  private static final long serialVersionUID = 1L;

  /**
   * Used when the list is empty, or when its first child has no fixed direction and is not a
   * scope.
   */
  private static final MeLayoutDirection DEFAULT_CHILDREN_LAYOUT_DIRECTION = MeLayoutDirection.VERTICAL;

  /**
   * UNDEFINED means the direction is derived from the children; must not be null, since
   * getLayoutDirection calls equals on it.
   */
  private final MeLayoutDirection fixedLayoutDirection;

  public McPresentationNodeChildList(final List<CHILD> children, final MeLayoutDirection fixedLayoutDirection) {
    super(children);
    this.fixedLayoutDirection = fixedLayoutDirection;
  }

  @Override
  public MeLayoutDirection getLayoutDirection() {
    MeLayoutDirection layoutDir;

    if(!fixedLayoutDirection.equals(MeLayoutDirection.UNDEFINED)) {
      layoutDir = fixedLayoutDirection; // use declared fixed layout direction
    }
    else {
      layoutDir = null;
      // Only the first child decides; later children are never looked at.
      Iterator<CHILD> iterator = iterator();
      if(iterator.hasNext()) {
        CHILD child = iterator.next();
        if(!child.getFixedLayoutDirection().equals(MeLayoutDirection.UNDEFINED)) {
          layoutDir = child.getFixedLayoutDirection(); // use the first child's fixed layout direction
        }
        else {
          if(MiFormMember.MiFormScope.class.isAssignableFrom(child.getClass()) || MiFormGroupMember.MiFormGroupScope.class.isAssignableFrom(child.getClass())) {
            if(MiPresentationNode.MiBranch.class.isAssignableFrom(child.getClass())) { // a scope is always a branch, though
              @SuppressWarnings("unchecked")
              MiPresentationNode.MiBranch<? extends MiSyntaxNode, MiPresentationNode> childBranch = (MiPresentationNode.MiBranch<? extends MiSyntaxNode, MiPresentationNode>) child;
              // Example: this list and the first child both UNDEFINED, with the scope's own child
              // list fixed to HORIZONTAL, gives HORIZONTAL here.
              layoutDir = childBranch.getPresentationChildren().getLayoutDirection();
            }
            else {
              throw McError.create("Scope that is not a branch should not occur!");
            }
          }
          else {
            layoutDir = DEFAULT_CHILDREN_LAYOUT_DIRECTION;
          }
        }

      }
      else {
        layoutDir = DEFAULT_CHILDREN_LAYOUT_DIRECTION;
      }
    }

    return layoutDir;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("McFormDescendantChildList: ").
        append(super.toString()).append(", layoutDir=").append(getLayoutDirection().toString());
    return sb.toString();
  }

}
