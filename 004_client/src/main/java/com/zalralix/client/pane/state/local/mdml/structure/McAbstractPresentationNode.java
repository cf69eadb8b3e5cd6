/*
 * Defines the base for presentation nodes: syntax nodes that also carry a style node and layout
 * data. It also defines a nested branch base that keeps two derived child lists for layout. A
 * branch first rebuilds its presentation children from its syntax children with
 * resolvePresentationChildren, which puts each conditional's chosen branch in place of the
 * conditional. resolveScopeTransparentPresentationChildren then flattens any presentation scope
 * into that scope's own transparent children. getHeight caches a height derived from the
 * presentation children and the list's layout direction, and resetSizes clears that cache.
 * Non-branch nodes report an UNDEFINED layout direction and leave height to subclasses.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.client.pane.state.local.mdml.structure.containers.McPresentationNodeChildList;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiScope;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.McTypeSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractPresentationNode extends McAbstractSyntaxNode implements MiPresentationNode {

	/**
	 * A branch node with syntax children inherited from the syntax branch and two presentation
	 * lists derived from them. Both lists are tagged with the layout direction given at
	 * construction.
	 */
	public static abstract class McBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiPresentationNode> extends McAbstractSyntaxNode.McBranch<SCHILD> implements MiPresentationNode.MiBranch<SCHILD, PCHILD> {

		///////////////////////////////////////////////
		// PRIVATE INSTANCE MEMBER FIELDS
		///////////////////////////////////////////////

		private final MiPresentationNode.MiChildList<PCHILD> presentationChildren;
		/**
		 * Rebuilt by resolveScopeTransparentPresentationChildren. It holds presentationChildren,
		 * with each presentation scope replaced by that scope's own transparent children.
		 */
		private final MiPresentationNode.MiChildList<PCHILD> scopeTransparentPresentationChildren;
		private final McMdmlStyleNode myStyleNode;

		/**
		 * Cached height. None means it was never computed or was cleared by resetSizes, and
		 * getHeight fills it on demand.
		 */
		private MiOpt<MiSizes> height;
		private final MeLayoutDirection fixedLayoutDirection;

		//////////////////////////////////////
		// CONSTRUCTORS
		//////////////////////////////////////

		public McBranch(MiKey name, MeLayoutDirection fixedLayoutDirection, McMdmlStyleNode myStyleNode) {
			super(name);
			height = McOpt.none();

			this.fixedLayoutDirection = fixedLayoutDirection;
			// Both lists get the fixed direction, and getHeight later switches on the list's
			// direction.
			this.presentationChildren = new McPresentationNodeChildList<PCHILD>(McTypeSafe.<PCHILD> createArrayList(), fixedLayoutDirection);
			this.scopeTransparentPresentationChildren = new McPresentationNodeChildList<PCHILD>(McTypeSafe.<PCHILD> createArrayList(), fixedLayoutDirection);
			this.myStyleNode = myStyleNode;
		}

		/**
		 * The supplied list becomes the presentation children, so its own layout direction, not
		 * fixedLayoutDirection, drives getHeight.
		 */
		public McBranch(MiKey name, MeLayoutDirection fixedLayoutDirection, MiPresentationNode.MiChildList<PCHILD> presentationChildren, McMdmlStyleNode myStyleNode) {
			super(name);
			height = McOpt.none();

			this.fixedLayoutDirection = fixedLayoutDirection;
			this.presentationChildren = presentationChildren;
			this.scopeTransparentPresentationChildren = new McPresentationNodeChildList<PCHILD>(McTypeSafe.<PCHILD> createArrayList(), fixedLayoutDirection);
			this.myStyleNode = myStyleNode;
		}

		//////////////////////////////////////
		// INTERFACE : MiPresentationNode.MiBranch
		//////////////////////////////////////

		@Override
		public void resolvePresentationChildren() {
			// Clearing first lets repeated resolves rebuild the list instead of appending
			// duplicates.
			presentationChildren.clear();
			for(MiSyntaxNode child : getSyntaxChildren()) {
				// A child that is itself a presentation node is kept as is. The PCHILD cast is
				// unchecked, so a wrong element type only fails when the element is later read as
				// PCHILD.
				if(child instanceof MiPresentationNode) {
					@SuppressWarnings("unchecked")
					PCHILD pChild = (PCHILD) child;
					presentationChildren.add(pChild);
				} else if(child instanceof MiConditional) {
					MiConditional<?> conditional = (MiConditional<?>) child;
					MiOpt<?> branchPtr = conditional.getBranch();
					if(branchPtr.isDefined() && branchPtr.get() instanceof MiPresentationNode) {
						@SuppressWarnings("unchecked")
						PCHILD branch = (PCHILD) branchPtr.get();
						presentationChildren.add(branch);
						// Requires the chosen branch to be a MiPresentationNode.MiBranch,
						// otherwise this cast fails. Resolving it here prepares the branch's own
						// children.
						MiPresentationNode.MiBranch<?, ?> childBranch = (MiPresentationNode.MiBranch<?, ?>) branch;
						childBranch.resolvePresentationChildren();
					}

				}
				// Every child branch is resolved recursively, so one call on the root resolves the
				// whole subtree depth-first.
				if(child instanceof MiPresentationNode.MiBranch) {
					MiPresentationNode.MiBranch<?, ?> childBranch = (MiPresentationNode.MiBranch<?, ?>) child;
					childBranch.resolvePresentationChildren();
				}
			}
		}

		@Override
		public void resolveScopeTransparentPresentationChildren() {
			// Must run after resolvePresentationChildren, because it reads presentationChildren.
			scopeTransparentPresentationChildren.clear();
			for(PCHILD pChild : presentationChildren) {
				if(pChild instanceof MiPresentationNode.MiBranch) {
					MiPresentationNode.MiBranch<?, ?> pBranch = (MiPresentationNode.MiBranch<?, ?>) pChild;
					// Child branches are resolved first, so a scope's transparent list is current
					// before it is copied.
					pBranch.resolveScopeTransparentPresentationChildren();
				}
				// Example: presentation children [A, S, B], where S is a scope with transparent
				// children [C, D], give [A, C, D, B].
				if(pChild instanceof MiScope.MiPresentationScope) {
					@SuppressWarnings("unchecked")
					MiScope.MiPresentationScope<?, PCHILD> pScope = (MiScope.MiPresentationScope<?, PCHILD>) pChild;
					scopeTransparentPresentationChildren.addAll(pScope.getScopeTransparentPresentationChildren());
				} else {
					scopeTransparentPresentationChildren.add(pChild);
				}
			}
		}

		@Override
		public final MiPresentationNode.MiChildList<PCHILD> getPresentationChildren() {
			return presentationChildren;
		}

		@Override
		public final MiPresentationNode.MiChildList<PCHILD> getScopeTransparentPresentationChildren() {
			return scopeTransparentPresentationChildren;
		}

		@Override
		public final void addPresentationChild(PCHILD child) {
			// Rejects a child that is already a syntax child. It then appends the child to both
			// lists so the syntax and presentation views stay aligned. The casts to SCHILD are
			// unchecked.
			McAssert.assertFalse(getSyntaxChildren().containsTS((SCHILD) child), "This node should not already be a syntax node: " + child);
			addSyntaxChild((SCHILD) child);
			presentationChildren.add(child);
		}

		///////////////////////////////////////////
		// INTERFACE : MiPresentationNode
		///////////////////////////////////////////

		@Override
		public void resetSizes() {
			height = McOpt.none();
		}

		@Override
		public MiSizes getHeight() {
			// Computed once and reused until resetSizes is called. Child heights are requested
			// recursively.
			if(height.isNone()) {
				switch(getPresentationChildren().getLayoutDirection()) {
				case HORIZONTAL:
					// Side-by-side children: the height folds McSizes.max over all child heights,
					// starting from zero. With no children it stays zero.
					MiSizes heightForHorizontals = McSizes.zero();
					for(MiPresentationNode child : getPresentationChildren()) {
						heightForHorizontals = McSizes.max(heightForHorizontals, child.getHeight());
					}
					height = McOpt.<MiSizes>opt(heightForHorizontals);
					break;
				case VERTICAL:
					// Stacked children: the height folds McSizes.add over all child heights,
					// starting from zero.
					MiSizes heightForVerticals = McSizes.zero();
					for(MiPresentationNode child : getPresentationChildren()) {
						heightForVerticals = McSizes.add(heightForVerticals, child.getHeight());
					}
					height = McOpt.<MiSizes>opt(heightForVerticals);
					break;
				// A branch with an UNDEFINED direction cannot be measured and throws. A direction
				// that reaches default leaves height unset, and the assertion below then fails.
				case UNDEFINED:
					throw McError.createNotSupported();
				default:
					break;
				}
			}
			McAssert.assertDefined(height, "The value of height is either cached or just computed at this point.");
			return height.get();
		}

		@Override
		public McMdmlStyleNode getMyStyleNode() {
			return myStyleNode;
		}

		@Override
		public int getBaseline() {
			// Branches report a baseline of 0 regardless of their children.
			return 0;
		}

		@Override
		public MeLayoutDirection getFixedLayoutDirection() {
			return fixedLayoutDirection;
		}

		///////////////////////////////////////
		// Object methods
		///////////////////////////////////////

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McAbstractPresentationNode.McBranch: ");
			return sb.toString();
		}
	}

	///////////////////////////////////////////////
	// SLF4J LOGGER INITIALIZATION
	///////////////////////////////////////////////

	private static final Logger logger = LoggerFactory.getLogger(McAbstractPresentationNode.class);

	///////////////////////////////////////////////
	// PRIVATE INSTANCE MEMBER FIELDS
	///////////////////////////////////////////////

	private final McMdmlStyleNode myStyleNode;

	//////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////

	public McAbstractPresentationNode(MiKey name, McMdmlStyleNode myStyleNode) {
		super(name);

		this.myStyleNode = myStyleNode;
	}

	///////////////////////////////////////////
	// INTERFACE : MiPresentationNode
	///////////////////////////////////////////

	@Override
	public int getBaseline() {
		return 0;
	}

	/**
	 * Each concrete leaf computes its own height. Nothing is cached at this level.
	 */
	@Override
	public abstract MiSizes getHeight();

	@Override
	public McMdmlStyleNode getMyStyleNode() {
		return myStyleNode;
	}

	@Override
	public MeLayoutDirection getFixedLayoutDirection() {
		// Only branches carry a fixed layout direction, so leaves always report UNDEFINED.
		return MeLayoutDirection.UNDEFINED;
	}

	///////////////////////////////////////
	// Object methods
	///////////////////////////////////////

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McAbstractPresentationNode: ");
		return sb.toString();
	}
}
