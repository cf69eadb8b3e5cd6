/*
 * Builds the client workspace model tree of roots, clumps, branches, pane components and
 * connections, answering the build calls that the superclass McAbstractContextIdWorkspaceSemantics
 * declares. Most component factories follow one sequence: skip statically hidden attributes, check
 * the parent and connection, get a pane spec response, build the pane through
 * McWorkspaceModelPane, attach a name tree taken from the parent, then hand the pane to the
 * superclass's initializeComponent. The root component skips the checks and the superclass step.
 * Two fields are shared: the optional workspace spec response, needed by filter, card, table and
 * hidden components, and the workspace model passed to every pane and branch. Connections come
 * from static McWorkspaceModelPane factories, with a dynamic flag read from the outer pane's
 * model.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.workspace.McAbstractContextIdWorkspaceSemantics;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.semantics.McNameTreeBranch;
import com.zalralix.client.workspace.model.local.model.tree.McAssistantClumpModel;
import com.zalralix.client.workspace.model.local.model.tree.McBaseClumpModel;
import com.zalralix.client.workspace.model.local.model.tree.McExpansionClumpModel;
import com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModel;
import com.zalralix.client.workspace.model.local.model.tree.McWorkspaceRootModel;
import com.zalralix.expression.MiExpression;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mwsl.structure.XWorkspaceBase;
import jaxb.mwsl.structure.XeComponentType;

/**
 * Semantic operations on the WorkspaceModel-level, using Pane-level and delegating
 * semantic operations on Pane-level as needed. This makes it possible for this level
 * to act as the Workspace-model layer used from a client using the workspace-model
 * layer.
 */
public class McWorkspaceModelSemantics extends McAbstractContextIdWorkspaceSemantics<
		MiWorkspaceModel.MiRoot,     // root
		MiWorkspaceModel.MiClump,    // clump
		MiWorkspaceModel.MiBranch,   // branch
		MiWorkspaceModel.MiWorkspacePane, // component
		MiConnection>                      // connection
		implements MiWorkspaceModelSemantics {

	/**
	 * Set to none by the two-argument constructor; then getPaneSpecResponse throws and
	 * getSubWorkspace returns none, so filter, card, table and hidden components need an instance
	 * built with a response.
	 */
	private final MiOpt<MiWorkspaceSpecResponse> wsSpecResponse;
	/**
	 * Passed into every pane and branch created here, so they all refer to the same workspace
	 * model.
	 */
	private final MiWorkspaceModel wsModel;

	/**
	 * Without a spec response only root and section components, which use the empty response, plus
	 * clump, branch and connection operations can be used.
	 */
	public McWorkspaceModelSemantics(
			MiWrap<MiPaneProxy4Model> paneProxyWrap,
			MiWorkspaceModel workspaceModel) {
		this.wsSpecResponse = McOpt.none();
		wsModel = workspaceModel;
	}

	public McWorkspaceModelSemantics(
			MiWorkspaceSpecResponse wsSpecResponse,
			MiWrap<MiPaneProxy4Model> paneProxyWrap,
			MiWorkspaceModel workspaceModel) {
		this.wsSpecResponse = McOpt.opt(wsSpecResponse);
		wsModel = workspaceModel;
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiRoot> createWorkspaceRoot(MiOpt<MiWorkspaceModel.MiWorkspacePane> rootComponent, MiWorkspaceSemantics.MiRootAttributes rootAttributes) {
		// The root must come with a pane; an undefined one fails the assertion before any root
		// model is built.
		McAssert.assertDefined(rootComponent, "Root-WorkspacePaneModel is undefined");
		McWorkspaceRootModel workspaceRoot = new McWorkspaceRootModel(
				true,
				rootAttributes);
		final MiWorkspaceModel.MiWorkspacePane workspacePane = rootComponent.get();
		workspaceRoot.setWorkspacePane(workspacePane);
		final MiWorkspaceModel.MiRoot root = workspaceRoot;
		return McOpt.opt(root);
	}

	@Override
	public void initiateMainWorkspace(MiOpt<MiWorkspaceModel.MiRoot> workspaceRoot) {
	}

	@Override
	public void initiateSubWorkspace(MiOpt<MiWorkspaceModel.MiRoot> workspaceRoot) {
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> getWorkspaceRootComponent(MiOpt<MiWorkspaceModel.MiRoot> workspaceRoot) {
		McAssert.assertDefined(workspaceRoot, "Workspace-Root is undefined");
		return McOpt.opt(workspaceRoot.get().getWorkspacePane());
	}

	@Override
	public void addClumpToWorkspaceRoot(MiOpt<MiWorkspaceModel.MiRoot> wsRoot, MiOpt<MiWorkspaceModel.MiClump> clump) {
		McAssert.assertDefined(wsRoot, "Workspace is not defined");
		// The root is checked by assertion, while a missing clump fails with a message that
		// includes the root's string form.
		if(clump.isNone()) {
			McAssert.fail("Clump is not defined for workspace: " + wsRoot);
		}
		wsRoot.get().addClump(clump.get());
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiClump> getBaseClump(MiOpt<MiWorkspaceModel.MiRoot> wsRoot) {
		// An undefined root gives none instead of an error, so callers may ask before a root
		// exists.
		if(wsRoot.isDefined()) {
			return McOpt.opt(wsRoot.get().getBaseClump());
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiClump> createBaseClump(MiWorkspaceSemantics.MiClumpAttributes clumpAttrs) {
		// Each clump factory wraps the new model once, initializes that wrapper through the
		// superclass and returns the same wrapper.
		MiWorkspaceModel.MiClump baseClump = new McBaseClumpModel(clumpAttrs);
		MiOpt<MiWorkspaceModel.MiClump> clump = McOpt.opt(baseClump);
		super.initializeClump(clump);
		return clump;
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiClump> createAssistantClump(MiWorkspaceSemantics.MiClumpAttributes clumpAttrs) {
		MiWorkspaceModel.MiClump assistantClump = new McAssistantClumpModel(clumpAttrs);
		MiOpt<MiWorkspaceModel.MiClump> clump = McOpt.opt(assistantClump);
		super.initializeClump(clump);
		return clump;
	}

	@Override
	public MiOpt<MiWorkspaceModel.MiClump> createExpansionClump(MiWorkspaceSemantics.MiClumpAttributes clumpAttrs) {
		MiWorkspaceModel.MiClump expansiontClump = new McExpansionClumpModel(clumpAttrs);
		MiOpt<MiWorkspaceModel.MiClump> clump = McOpt.opt(expansiontClump);
		super.initializeClump(clump);
		return clump;
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiBranch> createBranch(MiOpt<MiWorkspaceModel.MiWorkspacePane> workspacePaneModel, MiOpt<MiConnection> connection,
			boolean createDetachedClump) {
		// A missing pane yields no branch, but the connection is read with get and no check, so a
		// defined pane must come with a defined connection.
		if(workspacePaneModel.isNone()) {
			return McOpt.none();
		}

		// createDetachedClump is passed straight to the branch model; this class does not read it.
		MiWorkspaceModel.MiBranch branch = new McWorkspaceBranchModel(wsModel, workspacePaneModel.get(), connection.get(), createDetachedClump);
		MiOpt<MiWorkspaceModel.MiBranch> optBranch = McOpt.opt(branch);
		super.initializeBranch(optBranch, workspacePaneModel);
		return optBranch;
	}


	/**
	 * An undefined component counts as static; otherwise its pane model decides whether
	 * foreignKeyName is dynamic.
	 */
	private static boolean isDynamicForeignKey(MiOpt<MiWorkspaceModel.MiWorkspacePane> component, MiKey foreignKeyName) {
		if(component.isDefined()) {
			final MiWorkspaceModel.MiWorkspacePane componentModel = component.get();
			return componentModel.getPaneModel().isForeignKeyDynamic(foreignKeyName);
		} else {
			return false;
		}
	}

	@Override
	public MiOpt<MiConnection> createForeignKeyBinding(MiOpt<MiWorkspaceModel.MiWorkspacePane> outerComponent, MiKey name, MiKey foreignKeyName) {
		// Only foreignKeyName, not the binding name, decides the dynamic flag.
		boolean isDynamic = isDynamicForeignKey(outerComponent, foreignKeyName);
		return McOpt.opt(McWorkspaceModelPane.createForeignKeyConnection(name, foreignKeyName, isDynamic));
	}

	@Override
	public MiOpt<MiConnection> createWithBinding(MiOpt<MiWorkspaceModel.MiWorkspacePane> outerComponent) {
		// The with, mount and transparent connections ignore the outer component; a mount
		// connection is built by the fix-connection factory.
		return McOpt.opt(McWorkspaceModelPane.createWithConnection());
	}

	@Override
	public MiOpt<MiConnection> createMountConnection(MiOpt<MiWorkspaceModel.MiWorkspacePane> outerComponent) {
		return McOpt.opt(McWorkspaceModelPane.createFixConnection());
	}

	@Override
	public MiOpt<MiConnection> createTransparentConnection(MiOpt<MiWorkspaceModel.MiWorkspacePane> outerComponent) {
		return McOpt.opt(McWorkspaceModelPane.createTransparentConnection());
	}

	/**
	 * Throws instead of returning none, so the whole component creation stops when no parent is
	 * given.
	 */
	private MiWorkspaceModel.MiWorkspacePane checkComponent(MiOpt<MiWorkspaceModel.MiWorkspacePane> parentComponent) {
		if(parentComponent.isNone()) {
			throw McError.create("Parent WorkspacePaneModel undefined");
		}
		return parentComponent.get();
	}

	private MiConnection checkConnection(MiOpt<MiConnection> connection) {
		if(connection.isNone()) {
			throw McError.create("Connection undefined");
		}
		return connection.get();
	}

	/**
	 * Beyond requiring a connection, rejects a BIND connection on a SECTION component; per the
	 * message, such a section must be wrapped in a Hidden component.
	 */
	private MiConnection checkConnection(MiOpt<MiConnection> optConnection, MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {
		final MiConnection connection = checkConnection(optConnection);
		if(connection.getType() == MeConnectionType.BIND && attributes.getType() == XeComponentType.SECTION) {
			throw McError.create("Section must be embedded in a Hidden-component when used in an included workspace at base-level");
		}
		return connection;
	}

	private MiWrap<MiPaneModel4Workspace.MiSpecResponse> getPaneSpecResponse(MiContainerPaneName paneName, MiLayoutName layoutName) {
		// Only the three-argument constructor provides a response, so this throws for instances
		// made with the other one.
		if(wsSpecResponse.isNone()) {
			throw McError.create("Workspace response undefined");
		}

		// Narrows the workspace-level response to the given container pane and layout.
		MiPaneModel4Workspace.MiSpecResponse paneSpecResponse = McPaneModelSpecResponse.create(wsSpecResponse.get(), paneName, layoutName);

		return McWrap.wrap(paneSpecResponse);
	}

	private MiWrap<MiPaneModel4Workspace.MiSpecResponse> getEmptyPaneSpecResponce() {
		// Root and section components use the shared EMPTY response, so they don't depend on
		// wsSpecResponse.
		MiPaneModel4Workspace.MiSpecResponse paneSpecResponse = McPaneModelSpecResponse.EMPTY;
		return McWrap.wrap(paneSpecResponse);
	}

	/**
	 * A true result means the component must be skipped: each create method then returns none
	 * before any check or pane is made.
	 */
	private boolean checkComponentAttributes(MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {
		// do not create StaticHidden component
		return attributes.isStaticallyHidden();
	}


	private void setNameBranch(
			MiWorkspaceModel.MiWorkspacePane pane,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes,
			boolean isRootComponent) {
		// A pane with no parent starts a new root name tree; otherwise its tree branches from the
		// parent's tree.
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent = attributes.getParentComponent();
		boolean isRoot = optParentComponent.isNone();
		McNameTreeBranch nameBranch;
		if(isRoot) {
			nameBranch = McNameTreeBranch.createRoot();
		} else {
			McNameTreeBranch nameTree = optParentComponent.get().getNameTree();
			nameBranch = McNameTreeBranch.createBranch(nameTree);
			MiKey name = attributes.getName();
			// The name is always added; givenName only if it differs from name, and nickName only
			// if it differs from both, so no key is added twice. Example: name A, given A, nick B
			// adds A, then B.
			nameBranch.add(name, true, pane, false, true);
			MiKey givenName = attributes.getGivenName();
			if(!givenName.equalsTS(name)) {
				nameBranch.add(givenName, true, pane, false, false);
			}
			MiKey nickName = attributes.getNickName();
			if(!nickName.equalsTS(name) && !nickName.equalsTS(givenName)) {
				nameBranch.add(nickName, false, pane, false, false);
			}
			// isRootComponent is separate from the parent test: a root component made under a
			// parent also gets the undefined key, while one with no parent gets only the fresh
			// root tree.
			if(isRootComponent) {
				// set new blank name for root component:
				nameBranch.add(McKey.undefined(), false, pane, true, false);
			}
		}
		// Each call replaces the pane's name tree with the new branch.
		pane.setNameTree(nameBranch);
	}



	/**
	 * Set once to none, so every pane factory here gets no data providers.
	 */
	private static final MiOpt<MiList<MiDataProvider>> defaultDataProviders;
	static {
		defaultDataProviders = McOpt.none();
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createRootComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		// Unlike the other component factories, the root needs neither parent nor connection and
		// is not passed to initializeComponent.
		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getEmptyPaneSpecResponce();
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createEmptyComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes,
				true);
		setNameBranch(pane, attributes, true);
		return McOpt.opt(pane);
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createFilterComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiOpt<MiConnection> connection,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		// Both checks throw on failure, so no pane is built for a missing parent, missing
		// connection or a bound section.
		checkComponent(optParentComponent);
		checkConnection(connection, attributes);

		// Uses the container pane and layout named in the attributes; this throws if the instance
		// has no workspace response.
		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getPaneSpecResponse(attributes.getContainerPaneName(), attributes.getLayoutName());
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createFilterComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes);
		// The name tree is attached before the superclass initializes the component, so
		// initialization sees a pane whose names are already set.
		setNameBranch(pane, attributes, false);
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optPane = McOpt.opt(pane);
		super.initializeComponent(optPane, attributes);
		return optPane;
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createCardComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiOpt<MiConnection> connection,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		checkComponent(optParentComponent);
		checkConnection(connection, attributes);

		// Same sequence as the filter component; only the pane factory differs.
		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getPaneSpecResponse(attributes.getContainerPaneName(), attributes.getLayoutName());
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createCardComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes);
		setNameBranch(pane, attributes, false);
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optPane = McOpt.opt(pane);
		super.initializeComponent(optPane, attributes);
		return optPane;
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createTableComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiOpt<MiConnection> connection,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		checkComponent(optParentComponent);
		checkConnection(connection, attributes);

		// Same sequence as the filter and card components, using the table factory.
		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getPaneSpecResponse(attributes.getContainerPaneName(), attributes.getLayoutName());
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createTableComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes);
		setNameBranch(pane, attributes, false);
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optPane = McOpt.opt(pane);
		super.initializeComponent(optPane, attributes);
		return optPane;
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createHiddenComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiOpt<MiConnection> connection,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		checkComponent(optParentComponent);
		checkConnection(connection, attributes);

		// Hidden components still need the workspace response, unlike sections.
		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getPaneSpecResponse(attributes.getContainerPaneName(), attributes.getLayoutName());
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createHiddenComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes);
		setNameBranch(pane, attributes, false);
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optPane = McOpt.opt(pane);
		super.initializeComponent(optPane, attributes);
		return optPane;
	}


	@Override
	public MiOpt<MiWorkspaceModel.MiWorkspacePane> createSectionComponent(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> optParentComponent,
			MiOpt<MiConnection> connection,
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> attributes) {

		if (checkComponentAttributes(attributes)) {
			return McOpt.none();
		}

		checkComponent(optParentComponent);
		checkConnection(connection, attributes);

		// Sections take the empty spec response and are built as empty components with the root
		// flag false.
		MiWrap<MiPaneModel4Workspace.MiSpecResponse> paneSpecResponse = getEmptyPaneSpecResponce();
		MiWorkspaceModel.MiWorkspacePane pane = McWorkspaceModelPane.createEmptyComponent(
				wsModel,
				defaultDataProviders,
				paneSpecResponse,
				attributes,
				false);
		setNameBranch(pane, attributes, false);
		MiOpt<MiWorkspaceModel.MiWorkspacePane> optPane = McOpt.opt(pane);
		super.initializeComponent(optPane, attributes);
		return optPane;
	}


	@Override
	public void setBranchProperties(MiOpt<MiWorkspaceModel.MiBranch> branch, boolean hasEnlargedAssistants,
			boolean hasVerticalAssistants) {

		// find direction for enlarged sheaf of this branch
		MiWorkspace.MeLayoutDirection enlargedDirection = MiWorkspace.MeLayoutDirection.EAST;
		// The enlarged sheaf goes EAST only when exactly one flag is set. Example: enlarged true,
		// vertical false gives EAST; both true or both false give SOUTH.
		if((!hasEnlargedAssistants && !hasVerticalAssistants) || (hasEnlargedAssistants && hasVerticalAssistants)) {
			enlargedDirection = MiWorkspace.MeLayoutDirection.SOUTH;
		}

		// find direction for two assistant sheaves of this branch
		MiWorkspace.MeLayoutDirection assistantsDirection = MiWorkspace.MeLayoutDirection.EAST;
		// Assistants follow only the vertical flag: true gives SOUTH, false keeps EAST.
		if(hasVerticalAssistants) {
			assistantsDirection = MiWorkspace.MeLayoutDirection.SOUTH;
		}

		// A Java assert runs only when assertions are enabled; otherwise an undefined branch
		// reaches get below.
		assert branch.isDefined() : "Branch is not defined";
		branch.get().setEnlargedDirection(enlargedDirection);
		branch.get().setAssistantsDirection(assistantsDirection);
	}

	@Override
	public void createWorkspaceReference(
			MiOpt<MiWorkspaceModel.MiWorkspacePane> parentComponent,
			MiOpt<MiConnection> connection,
			MiKey wsName,
			MiText wsTitle) {
	}

	@Override
	public MiOpt<XWorkspaceBase> getSubWorkspace(MiKey name) {
		// With no workspace response there is no spec to search, so the lookup yields none.
		if(wsSpecResponse.isNone()) {
			return McOpt.none();
		}
		// Looks up the named sub-workspace in the workspace spec carried by the response.
		return McOpt.opt(wsSpecResponse.get().getWorkspaceSpec().getX(name));
	}

	interface MiAttributes extends
			MiWorkspaceSemantics.MiComponentAttributes<MiWorkspaceModel.MiWorkspacePane> {
	}

	@Override
	public void addClumpToBranch(MiOpt<MiWorkspaceModel.MiBranch> branch, MiOpt<MiWorkspaceModel.MiClump> clump) {
		// A missing branch is an error, while a missing clump is ignored.
		if(branch.isNone()) {
			throw McError.create("Branch is not defined");
		}
		if(clump.isNone()) {
			// nothing to add
			return;
		}
		branch.get().addClump(clump.get());
	}

	@Override
	public void addBranchListToClump(MiOpt<MiWorkspaceModel.MiClump> clump, MiList<MiOpt<MiWorkspaceModel.MiBranch>> branchList) {
		// An undefined clump or undefined list entries are skipped; defined branches go into the
		// clump's default sheaf in list order.
		if(clump.isDefined()) {
			for(MiOpt<MiWorkspaceModel.MiBranch> pBranch : branchList) {
				if(pBranch.isDefined()) {
					(clump.get().getDefaultSheaf()).add(pBranch.get());
				}
			}
		}
	}

	@Override
	public MiList<MiOpt<MiWorkspaceModel.MiBranch>> getBranchListFromClump(MiOpt<MiWorkspaceModel.MiClump> clump) {
		// Always returns a new list, empty for an undefined clump, with each branch wrapped in its
		// own opt.
		MiList<MiOpt<MiWorkspaceModel.MiBranch>> branchList = McTypeSafe.createArrayList();
		if(clump.isNone()) {
			return branchList;
		}

		for(MiWorkspaceModel.MiBranch branch : clump.get().getBranches()) {
			branchList.add(McOpt.opt(branch));
		}

		return branchList;
	}

	@Override
	public MiOpt<MiConnection> createRestriction(MiOpt<MiWorkspaceModel.MiWorkspacePane> outerComponent, MiKey name, MiKey foreignKeyName, MiKey reversedForeignKeyName) {
		// As in createForeignKeyBinding, only foreignKeyName decides the dynamic flag; the
		// reversed key is passed through unchanged.
		boolean isDynamic = isDynamicForeignKey(outerComponent, foreignKeyName);
		return McOpt.opt(McWorkspaceModelPane.createRestrictionConnection(name, foreignKeyName, isDynamic, reversedForeignKeyName));
	}

	@Override
	public MiWorkspaceSemantics.MiPreferences getPreferences() {
		// A new instance is made on each call; it always reports vertical filter expressions and
		// minimized assistants.
		MiWorkspaceSemantics.MiPreferences preferences = new MiWorkspaceSemantics.MiPreferences() {
			@Override
			public boolean getFilterExpresionsDirectionVertical() {
				return true;
			}

			@Override
			public boolean getAssistantsMinimized() {
				return true;
			}
		};
		return preferences;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getFixedHideSetting() {
		// No fixed hide expression is supplied, so none is returned.
		return McOpt.none();
	}
}
