/*
 * Fills a property tree with one node per workspace branch, mirroring the nesting of the workspace
 * tree. An anonymous traverser walks from the root's base clump, and only branches produce nodes.
 * Each branch node records the pane's id, title, content name and runtime class, then lets the
 * pane model add its own properties. A stack tracks the current parent node during recursion.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.client.common.property.McPropertyTreeNode;
import com.zalralix.client.common.property.McPropertyTreeNodeContent;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyProvider;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.property.MiPropertyTreeNodeContent;
import com.zalralix.client.workspace.common.tree.McTreeTraverserAdapter;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import java.util.Stack;

public class McWorkspaceModelPropertyProvider implements MiPropertyProvider {

	/**
	 * Binds the traverser adapter's generic types to clump, sheaf and branch, so the anonymous
	 * traverser below needs no type arguments.
	 */
	private abstract class WorkspaceTraverser extends McTreeTraverserAdapter<MiWorkspaceModel.MiClump, MiWorkspaceModel.MiSheaf, MiWorkspaceModel.MiBranch> {}

	private final MiWorkspaceModel.MiRoot workspaceRoot;

	public McWorkspaceModelPropertyProvider(final MiWorkspaceModel.MiRoot workspaceRoot, final MiKey name, final MiText title) {
		super();
		this.workspaceRoot = workspaceRoot;
	}

	@Override
	public void insertProperties(final MiPropertyTreeNode rootNode) {

		final WorkspaceTraverser traverser = new WorkspaceTraverser() {
			// Seeded with rootNode, so top-level branches attach to it; the stack top is always
			// the parent for the branch being handled.
			private final Stack<MiPropertyTreeNode> nodeStack = new Stack<MiPropertyTreeNode>() {
				{
					this.push(rootNode);
				}
			};

			@Override
			protected void handleBranch(final MiWorkspaceModel.MiBranch branch) {

				final MiWorkspaceModel4State.MiWorkspacePane workspacePaneModel = branch.getWorkspacePane();

				final MiPropertyTreeNodeContent nodeContent = new McPropertyTreeNodeContent(workspacePaneModel.getTitle().asString());

				final MiPropertyTreeNode node = new McPropertyTreeNode(MePropertyConstants.PANE.getProperty(), nodeContent, workspacePaneModel.getId(), this.nodeStack.peek());
				node.addProperty(MePropertyConstants.ID.getProperty(), workspacePaneModel.getId().asString());
				node.addProperty(MePropertyConstants.TITLE.getProperty(), workspacePaneModel.getTitle().asString());
				node.addProperty(MePropertyConstants.CONTENT_NAME.getProperty(), workspacePaneModel.getContainerPaneName().getFullName().asString());
				node.addProperty(MePropertyConstants.CLASS.getProperty(), null, workspacePaneModel.getClass().toString());
				final MiWorkspaceModel.MiWorkspacePane workspacePane = branch.getWorkspacePane();
				workspacePane.getPaneModel().insertProperties(node);

				// Pushing before traverseBranch and popping after makes nested branches children
				// of this node and returns later siblings to the parent, e.g. branch A holding B
				// yields root→A→B.
				this.nodeStack.push(node);
				this.traverseBranch(branch);
				this.nodeStack.pop();

			}
		};
		traverser.traverseClump(workspaceRoot.getBaseClump());
	}

}
