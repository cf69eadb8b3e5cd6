/*
 * Provides the base classes for syntax tree nodes. Every node carries a name key fixed at
 * construction, and the nested branch type adds an ordered list of syntax children. Branches grow
 * by appending children, but a conditional branch is handed to the last child, which must be a
 * conditional. Descendant lookup is delegated to McGeneralSyntaxBranch, through one helper for
 * branches and another for plain nodes. Both visitor entry points log an error and throw unless a
 * subclass overrides them.
 */
package com.zalralix.client.pane.state.local.mdml.structure;

import com.zalralix.client.pane.state.local.mdml.structure.containers.McGeneralSyntaxBranch;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McSyntaxNodeChildList;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiConditional;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractSyntaxNode implements MiSyntaxNode {

	public static abstract class McBranch<SCHILD extends MiSyntaxNode> extends McAbstractSyntaxNode implements MiSyntaxNode.MiBranch<SCHILD> {

		///////////////////////////////////////////////
		// SLF4J LOGGER INITIALIZATION
		///////////////////////////////////////////////

		private static final Logger logger = LoggerFactory.getLogger(McBranch.class);

		///////////////////////////////////////////////
		// PRIVATE INSTANCE MEMBER FIELDS
		///////////////////////////////////////////////

		private final MiSyntaxNode.MiChildList<SCHILD> syntaxChildren;

		//////////////////////////////////////////////
		// CONSTRUCTORS
		//////////////////////////////////////////////

		public McBranch(MiKey name) {
			super(name);
			// Each branch starts with its own empty child list, which changes only through the add
			// methods below.
			this.syntaxChildren = new McSyntaxNodeChildList<SCHILD>();
		}

		/////////////////////////////////////////////
		// INTERFACE : MiSyntaxNode.MiBranch
		/////////////////////////////////////////////

		@Override
		public final MiSyntaxNode.MiChildList<SCHILD> getSyntaxChildren() {
			return syntaxChildren;
		}

		@Override
		public final void addSyntaxChild(SCHILD child) {
			// Appends in call order, without the duplicate check that addPresentationChild
			// performs.
			syntaxChildren.add(child);
		}

		@Override
		public final void addSyntaxChildren(MiList<? extends SCHILD> children) {
			syntaxChildren.addAll(children);
		}

		@Override
		public void addConditionalBranchSyntaxChild(MiConditional.MiSyntaxBranch<SCHILD> childBranch) {
			// Precondition: the list is non-empty and its last child is a MiConditional. Example:
			// children [X, If] pass the branch into If, while [If, X] fails the second assertion.
			// The branch is not added to this node's syntax children.
			McAssert.assertNotEmpty(getSyntaxChildren(), "Cannot add a conditional branch without a preceeding conditional");
			SCHILD last = getSyntaxChildren().get(getSyntaxChildren().size() - 1);
			McAssert.assertTrue(last instanceof MiConditional, "Cannot add a conditional branch without a preceeding conditional");
			@SuppressWarnings("unchecked")
			MiConditional<MiConditional.MiSyntaxBranch<SCHILD>> conditional = (MiConditional<MiConditional.MiSyntaxBranch<SCHILD>>) last;
			conditional.addBranch(childBranch);
		}

		@Override
		public final <U> MiOpt<U> getDescendant(Class<U> clazz, MiKey name) {
			// Branches delegate to getDescendantProxy, while plain nodes use getProxy. Both pass
			// this node as the starting point.
			return McGeneralSyntaxBranch.getDescendantProxy(clazz, name, this);
		}

		@Override
		public <T extends SCHILD> MiList<T> yieldChildrenOfType(Class<T> clazz) {
			// Builds a new list on each call. It keeps, in child order, each child whose runtime
			// class is clazz or a subtype, and it is empty when none match.
			MiList<T> list = McTypeSafe.<T> createArrayList();
			for(SCHILD child : getSyntaxChildren()) {
				if(clazz.isAssignableFrom(child.getClass())) {
					T childAsT = (T) child;
					list.add(childAsT);
				}
			}
			return list;
		}

		//////////////////////////////////////
		// INTERFACE : MiVisitable
		//////////////////////////////////////

		@Override
		public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
			// Unless a subclass overrides it, visiting a branch logs at error level and throws
			// McError.
			String errorMsg = "acceptVoid method not yet implemented for :" + this.getClass().getSimpleName();
			if(logger.isErrorEnabled()) {
				logger.error(errorMsg);
			}
			throw McError.create(errorMsg);
		}

		@Override
		public void acceptVoid(MiMdmlVoidVisitor visitor) {
			String errorMsg = "acceptVoid method not yet implemented for :" + this.getClass().getSimpleName();
			if(logger.isErrorEnabled()) {
				logger.error(errorMsg);
			}
			throw McError.create(errorMsg);

		}

		///////////////////////////////////////
		// Object methods
		///////////////////////////////////////

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("McAbstractSyntaxNode.McBranch: ");
			sb.append('[');
			sb.append("name=").append(this.getName());
			sb.append(']');
			return sb.toString();
		}
	}

	///////////////////////////////////////////////
	// SLF4J LOGGER INITIALIZATION
	///////////////////////////////////////////////

	private static final Logger logger = LoggerFactory.getLogger(McAbstractSyntaxNode.class);

	///////////////////////////////////////////////
	// PRIVATE INSTANCE MEMBER FIELDS
	///////////////////////////////////////////////

	private final MiKey name;

	///////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////

	public McAbstractSyntaxNode(MiKey name) {
		// The name is stored as given, and getName is final, so subclasses cannot change a node's
		// name.
		this.name = name;

	}

	///////////////////////////////////////////////
	// INTERFACE : MiSyntaxNode
	///////////////////////////////////////////////

	@Override
	public final MiKey getName() {
		return name;
	}

	@Override
	public <U> MiOpt<U> getDescendant(Class<U> clazz, MiKey descendantName) {
		return McGeneralSyntaxBranch.getProxy(clazz, descendantName, this);
	}

	//////////////////////////////////////
	// INTERFACE : MiVisitable
	//////////////////////////////////////

	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		// Nodes that take part in visiting must override this, because the base version logs and
		// throws.
		String errorMsg = "acceptVoid method not yet implemented for :" + this.getClass().getSimpleName();
		if(logger.isErrorEnabled()) {
			logger.error(errorMsg);
		}
		throw McError.create(errorMsg);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		// The same logging-and-throwing default applies to void visitors.
		String errorMsg = "acceptVoid method not yet implemented for :" + this.getClass().getSimpleName();
		if(logger.isErrorEnabled()) {
			logger.error(errorMsg);
		}
		throw McError.create(errorMsg);

	}

	///////////////////////////////////////
	// Object methods
	///////////////////////////////////////

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McAbstractSyntaxNode: ");
		sb.append('[');
		sb.append("name=").append(this.getName());
		sb.append(']');
		return sb.toString();
	}
}
