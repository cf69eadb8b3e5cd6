/*
 * Turns the client workspace tree into a property tree. insertProperties walks from the root's
 * base clump and adds one property node per branch beneath the caller's node. The traverser keeps
 * a stack of property nodes whose top is the parent of each new node, so the node nesting mirrors
 * the branch nesting. For each branch it records id, title and class, lets the branch's pane state
 * add its own properties, then pushes the node, descends into the branch and pops it. If the pane
 * state fails, the exception is stored on that node as an error property and logged, and the
 * traversal carries on.
 */
package com.zalralix.client.workspace.state.local.state;

import com.zalralix.client.common.property.McPropertyTreeNode;
import com.zalralix.client.common.property.McPropertyTreeNodeContent;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.property.MiPropertyTreeNodeContent;
import com.zalralix.client.workspace.common.tree.McTreeTraverserAdapter;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceStatePropertyProvider implements MiPropertyProvider {

	private static class McWorkspaceTraverser extends McTreeTraverserAdapter<MiWorkspaceState.MiClump, MiWorkspaceState.MiSheaf, MiWorkspaceState.MiBranch> {

		private static final String NEWLINE = System.getProperty("line.separator");
		/**
		 * The top of the stack is the parent for the next created node. It starts with the
		 * caller's root and grows by one for each level of nested branch being visited.
		 */
		private final Stack<MiPropertyTreeNode> nodeStack = new Stack<>();

		public McWorkspaceTraverser(final MiPropertyTreeNode rootNode) {
			this.nodeStack.push(rootNode);
		}

		@Override
		protected void handleBranch(final MiWorkspaceState.MiBranch branch) {
			// Create node
			final MiPropertyTreeNode node = this.createNode(branch);
			// Insert pane state properties
			try {
				final MiWorkspaceState.MiWorkspacePane stateComponent = branch.getWorkspacePane();
				stateComponent.getPaneState4Workspace().insertProperties(node);
			} catch (final Exception exception) {
				// The node is already created and attached to its parent, so the failure shows up
				// in the tree as an error entry instead of aborting the whole traversal.
				this.addErrorToNode(exception, node);
				if(McWorkspaceStatePropertyProvider.logger.isErrorEnabled()) {
					McWorkspaceStatePropertyProvider.logger.error("An error ocurred building the property tree.", exception);
				}
			}
			// The node is pushed only after it is complete, so child branches visited by
			// traverseBranch attach below it. The pop then restores the parent for the next
			// sibling branch.
			this.nodeStack.push(node);
			this.traverseBranch(branch);
			this.nodeStack.pop();
		}

		private MiPropertyTreeNode createNode(final MiWorkspaceState.MiBranch branch) {
			final MiWorkspaceState4Gui.MiWorkspacePane componentState = branch.getWorkspacePane();
			final MiPropertyTreeNodeContent nodeContent = new McPropertyTreeNodeContent(componentState.getTitle().asString());
			// The pane id serves as the node identifier, and the current stack top becomes the
			// parent.
			final MiPropertyTreeNode node = new McPropertyTreeNode(MePropertyConstants.PANE.getProperty(), nodeContent, componentState.getId(),
					this.nodeStack.peek());
			// Add properties
			node.addProperty(MePropertyConstants.ID.getProperty(), componentState.getId().asString());
			node.addProperty(MePropertyConstants.TITLE.getProperty(), componentState.getTitle().asString());
			// Class.toString gives the runtime class of the pane with a "class " prefix, such as
			// "class a.b.Pane".
			node.addProperty(MePropertyConstants.CLASS.getProperty(), null, componentState.getClass().toString());
			return node;
		}

		private void addErrorToNode(final Exception error, final MiPropertyTreeNode node) {
			final String errorMessage = this.createErrorMessage(error);
			node.addProperty(MePropertyConstants.ERROR.getProperty(), null, errorMessage);
		}

		private String createErrorMessage(final Exception error) {
			final StringWriter sw = new StringWriter();
			// A null message is written as the text "null", because Writer.append does that for a
			// null sequence.
			sw.append(error.getMessage());
			sw.append(McWorkspaceTraverser.NEWLINE);
			sw.append(McWorkspaceTraverser.NEWLINE);
			// This writer auto-flushes into the same StringWriter, so the stack trace lands after
			// the message and the blank line.
			final PrintWriter pw = new PrintWriter(sw, true);
			error.printStackTrace(pw);
			return sw.toString();
		}

	}

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceStatePropertyProvider.class);

	private final MiWorkspaceState.MiRoot workspaceRoot;

	public McWorkspaceStatePropertyProvider(final MiWorkspaceState.MiRoot workspaceRoot) {
		this.workspaceRoot = workspaceRoot;
	}

	@Override
	public void insertProperties(final MiPropertyTreeNode rootNode) {
		final McWorkspaceTraverser traverser = new McWorkspaceTraverser(rootNode);
		traverser.traverseClump(this.workspaceRoot.getBaseClump());
	}

}
