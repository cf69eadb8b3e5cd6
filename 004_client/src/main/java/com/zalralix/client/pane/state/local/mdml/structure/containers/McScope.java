/*
 * Provides abstract bases for scopes: a syntax branch identified only by a name, and two nested
 * presentation-side bases. One builds on the generic presentation branch and takes a layout
 * direction and style node. The other builds on the form-descendant branch and also carries the
 * scope provider, container and ruler attributes, and a ready-made child list.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.local.mdml.structure.McAbstractPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XFormScopeProvider;

public abstract class McScope<SCHILD extends MiSyntaxNode> extends McAbstractSyntaxNode.McBranch<SCHILD> implements MiScope<SCHILD> {

  public McScope(MiKey name) {
    super(name);
  }

  /**
   * Passes the name, layout direction and this node's own style node straight to the presentation
   * branch.
   */
  public static abstract class McPresentationScope<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode>
      extends McAbstractPresentationNode.McBranch<SCHILD, PCHILD> implements MiScope.MiPresentationScope<SCHILD, PCHILD> {

    public McPresentationScope(final MiKey name,
                               final MeLayoutDirection layoutDirection,
                               final McMdmlStyleNode myStyleNode) {
      super(name, layoutDirection, myStyleNode);
    }
  }

  /**
   * Unlike McPresentationScope, its children must be presentable form descendants, and it receives
   * the parent style node rather than its own.
   */
  public static abstract class McFormPresentationScope<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable>
      extends McFormDescendantBranch<SCHILD, PCHILD> implements MiScope.MiPresentationScope<SCHILD, PCHILD> {

    public McFormPresentationScope(final XFormScopeProvider xFormScopeProvider,
                                   final MiKey name,
                                   final MiContainerAttributes containerAttrs,
                                   final MiOpt<MiRulerAttributes> parentRulerAttributes,
                                   final MeLayoutDirection fixedLayoutDirection,
                                   final MiPresentationNode.MiChildList<PCHILD> presentationChildren,
                                   final McMdmlStyleNode parentStyleNode) {
      // Always passes true as the last argument to McFormDescendantBranch, for every subclass.
      super(xFormScopeProvider, name, containerAttrs, parentRulerAttributes, fixedLayoutDirection, presentationChildren, parentStyleNode, true);
    }

  }
}
