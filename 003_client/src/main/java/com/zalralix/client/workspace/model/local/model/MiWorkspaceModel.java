/*
 * Models a workspace as a tree of nested interfaces: MiRoot is itself an MiBranch, branches reach
 * their clumps, clumps reach sheaves and branches, and MiWorkspacePane is typed to its MiBranch.
 * Every tree interface binds the shared generic tree types to these same four model types, so
 * navigation from any node returns model nodes. Hidden state is asked for per
 * MeEnvironmentContentType, each of which names a set of MeEnvironmentType values. Branches link
 * to one another through ingoing and outgoing connections. The top-level interface adds
 * workspace-wide calls for launching panes, handling request runners, invoking links and showing
 * dialogs.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.parsers.workspace.MiBranchBase;
import com.zalralix.api.parsers.workspace.MiClumpBase;
import com.zalralix.api.parsers.workspace.MiComponentBase;
import com.zalralix.api.parsers.workspace.MiRootBase;
import com.zalralix.api.parsers.workspace.MiSheafBase;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiGenericForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.tree.MiWorkspaceBranch;
import com.zalralix.client.workspace.common.tree.MiWorkspaceClump;
import com.zalralix.client.workspace.common.tree.MiWorkspaceRoot;
import com.zalralix.client.workspace.common.tree.MiWorkspaceSheaf;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.MiWorkspaceModel4Window;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.semantics.McNamePaneMap;
import com.zalralix.client.workspace.model.local.model.semantics.McNameTreeBranch;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Joins the window-facing and state-facing model views, so one object serves both kinds of caller.
 */
public interface MiWorkspaceModel
	extends MiWorkspaceModel4Window,
	MiWorkspaceModel4State {

	/**
	 * Besides the generic pane typed to MiBranch, a pane is also a parser component and a callback
	 * handler.
	 */
	interface MiWorkspacePane
		extends com.zalralix.client.workspace.common.tree.MiWorkspacePane<MiBranch>,
		MiWorkspaceModel4State.MiWorkspacePane,
		MiComponentBase,
		MiCallbackHandler {

		MiPaneModel4Workspace getPaneModel();

		XeComponentType getType();

		MiExpression<McBooleanDataValue> getHiddenExpression();

		boolean isHiddenStatically();

		/**
		 * The result is optional, so a caller must handle an empty answer as well as an explicit
		 * true or false for the chosen content type.
		 */
		MiOpt<Boolean> isHiddenByContext(MeEnvironmentContentType envType);

		/**
		 * Unlike the overload above, the caller supplies the evaluation context itself, and a
		 * default value that is also passed as an optional.
		 */
		MiOpt<Boolean> isHiddenBySpecificContext(MiEvaluationContext evctx, MiOpt<Boolean> defaultValue);

		MiList<MiFocusStrategy> getFallbackFocusStrategies(MiFocusStrategyFactory factory);

		/**
		 * Both this and dataUpdateComplete take the request type, so a response and its completion
		 * notice can be matched to the same kind of request.
		 */
		void handleDataResponse(MiPaneDataResponse paneData, MeRequestType requestType, MiPaneModel4Workspace.MePaneUpdateType updateType);

		void dataUpdateComplete(MeRequestType requestType);

		/**
		 * Paired with markDataUpToDate below, and isDataOutdated is the query for the same
		 * condition.
		 */
		void markDataOutDated();

		boolean isDataOutdated();

		void markDataUpToDate();

		void markNoAccess();

		boolean hasNoAccess();

		/**
		 * Needs both the connection and a second pane, whereas the reversed lookup below needs
		 * only the connection; either may come back empty.
		 */
		MiOpt<MiGenericForeignKeyDescriptor> getResolvingForeignKeyDescriptor(MiConnection connection, MiWorkspacePane pane);

		MiOpt<MiReversedForeignKeyDescriptor> getReversedForeignKeyDescriptor(MiConnection connection);

		boolean isPending();

		boolean matchesAttributes(MiWorkspaceSemantics.MiComponentAttributes attributes, boolean workspacePaneNameMatters, boolean paneContainerDesignatorMatters);

		boolean isSubmittable();

		void applyLink(MiPaneLink link);

		/**
		 * The two overloads take the same optional data-provider list and differ only in the spec
		 * response type: the model's own MiSpecResponse or the API's MiPaneSpecResponse.
		 */
		void complete(MiOpt<MiList<MiDataProvider>> paneDataProviders, MiPaneModel4Workspace.MiSpecResponse specResponse);

		void complete(MiOpt<MiList<MiDataProvider>> paneDataProviders, MiPaneSpecResponse specResponse);

		void prepareLaunch(MiPaneModel4Workspace.MiLaunchHandler launchHandler, MeLaunchType launchType, MiLayoutView layoutView);

		void launch();

		void startLaunches();

		/**
		 * The create methods here build request-runner parts for this pane; both rows are
		 * optional, so an unclutter runner can be made with neither row given.
		 */
		MiRequestRunner.MiCarrierPane createUnclutterRunner(MiOpt<MiModelIndex> unclutterRow, MiOpt<MiModelIndex> navigateRow);

		MiRequestRunner.MiPrecondition createPrecondition(MeRequestType type, MiOpt<MiModelIndex> row);

		MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter();

		/**
		 * A pair of calls with no arguments and no result, one to allow hiding and one to disallow
		 * it.
		 */
		void hidingIsAllowed();

		void hidingIsDisallowed();

		boolean isPaneInInitMode();

		boolean hasPaneBeenEdited();

		MiRequestRunner.MiCarrierPane createCheckValidityRunner(MiOpt<MiModelIndex> unclutterRow);

		McNameTreeBranch getNameTree();

		void setNameTree(McNameTreeBranch typeTree);

		MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys();

		/**
		 * Typed comparison against another pane; equals below is deprecated in favour of it.
		 */
		boolean equalsTS(MiWorkspacePane other);

		@Deprecated
		@Override
		boolean equals(Object obj);

		/**
		 * Redeclared beside equals; by the Java contract, panes that are equal under equals must
		 * return the same hash code.
		 */
		@Override
		int hashCode();

		/**
		 * Binds each content type to a set of MeEnvironmentType values, which callers read back
		 * through getEnvironmentContentSet.
		 */
		enum MeEnvironmentContentType {
			// @formatter:off
			BASIC_CONTEXT(McTypeSafe.createEnumSet(MeEnvironmentType.class)), 
			// local + parent context 
			PARENT_ENV_CONTENT_CONTEXT(McTypeSafe.enumSetOf(MeEnvironmentType.PARENT_DATA, MeEnvironmentType.OWN_DATA)), 
			/**
			 * Holds only PARENT_DATA, so unlike the constant above it leaves out OWN_DATA.
			 */
			PURE_PARENT_EVNVIRONMENT_CONTEXT(McTypeSafe.enumSetOf(MeEnvironmentType.PARENT_DATA)),
			/**
			 * Built from the MeEnvironmentType class through enumSetAllOf instead of a list of
			 * chosen constants.
			 */
			FULL_CONTEXT(McTypeSafe.enumSetAllOf(MeEnvironmentType.class));
		
			/**
			 * Assigned once in the constructor and final, so each constant keeps the same set
			 * reference for the life of the program.
			 */
			private final MiSet<MeEnvironmentType> envContentSet;

			private MeEnvironmentContentType(final MiSet<MeEnvironmentType> envSet) {
				this.envContentSet = envSet;
			}

			public MiSet<MeEnvironmentType> getEnvironmentContentSet() {
				// Returns the stored set itself rather than a copy, so every caller shares the one
				// instance held by the constant.
				return this.envContentSet;
			}
		
			// @formatter:on
		}

		/**
		 * Takes the same kind of content type as isHiddenByContext to choose which context is
		 * returned.
		 */
		MiEvaluationContext getEvaluationContext(MeEnvironmentContentType envType);

		/**
		 * Takes an optional, so a caller can pass an empty value as well as a resolver.
		 */
		void setOwnDataVariableResolver(MiOpt<MiVariableResolver> vars);

		/**
		 * Returns a pane context id that is unique over the whole workspace in cases where the pane is the sub-pane of
		 * a reused sub-skin.
		 */
		@Deprecated
		MiKey getContextId(MiComponentBase parent);

		/**
		 * Returns a pane context id that is unique over the whole workspace in cases where the pane is the sub-pane of
		 * a reused sub-skin.
		 */
		MiKey getContextId();

		/**
		 * Keys registered here are read back as a collection through getRegisteredFieldReferences.
		 */
		void registerFieldReference(MiKey key);

		MiCollection<MiKey> getRegisteredFieldReferences();

	}

	/**
	 * Branch behaviour kept apart from the generic tree interface; MiBranch, and through it
	 * MiRoot, combines the two.
	 */
	interface MiGenericBranch {
		MiConnection getConnection();

		MiOpt<Boolean> isHiddenByContext(MiWorkspacePane.MeEnvironmentContentType envType);

		MiExpression<McBooleanDataValue> getHiddenExpression();

		boolean isHiddenStatically();

		boolean isTransparent();

		boolean isPending();

		boolean hasDynamicConnection();

		void setAssistantsDirection(MiWorkspace.MeLayoutDirection direction);

		void setEnlargedDirection(MiWorkspace.MeLayoutDirection direction);

		boolean isExposed(MiWorkspacePane.MeEnvironmentContentType envType);

		boolean isVisible();

		boolean isIndirectlyExposed(MiWorkspacePane.MeEnvironmentContentType contentType);

		boolean hasExternalReferences();

		/**
		 * connectIngoing takes the consumer branch and connectOutgoing the provider branch, each
		 * with a looseConnection flag; the workspace also exposes includeLooseConnectedBranches.
		 */
		void connectIngoing(MiBranch consumerBranch, boolean looseConnection);

		void disconnectIngoing(MiBranch consumerBranch);

		void connectOutgoing(MiBranch providerBranch, boolean looseConnection);

		/**
		 * Unlike the ingoing side, outgoing links are removed only all at once, with no per-branch
		 * disconnect.
		 */
		void disconnectAllOutgoing();

		Collection<MiBranch> getOutgoingConnections();

		/**
		 * Returns a single clump, while allClumpModels iterates over all of a branch's clumps.
		 */
		MiClump getDetachedClumpModel();

		Iterable<MiClump> allClumpModels();

		Iterable<MiWorkspaceModel4State.MiBranch.MiCallback> allBranchStateCallbacks();

		/**
		 * The five flags are positional booleans in the order includeThis, includeImmediateChildren,
		 * includeOtherDecendants, bypassTransparent, bypassHidden, so swapped arguments still compile.
		 */
		MiCollection<MiBranch> getBranchModels(boolean includeThis,
				boolean includeImmediateChildren,
				boolean includeOtherDecendants,
				boolean bypassTransparent,
				boolean bypassHidden);

		/**
		 * Takes the same five positional flags in the same order as the overload above, plus a
		 * predicate over the branches.
		 */
		MiCollection<MiBranch> getBranchModels(boolean includeThis,
				boolean includeImmediateChildren, boolean includeOtherDecendants,
				boolean bypassTransparent, boolean bypassHidden,
				MiPredicate<MiBranch> predicate);

		/**
		 * Typed comparison between branches; equalsTS is the non-deprecated comparison, unlike
		 * equals below.
		 */
		boolean equalsTS(MiBranch other);

		@Override
		@Deprecated
		boolean equals(Object other);

		@Override
		int hashCode();

		void updateDataStatus();

		void applyLink(MiWorkspaceLink link);

		void updateAppearance();

		void ensureUpToDateData();

		MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys();

		void updateStateWithNewChild(MiBranch childBranchModel);

		/**
		 * Preferred over the deprecated no-argument form, which leaves both bypass choices
		 * implicit.
		 */
		MiOpt<MiBranch> getParentBranch(boolean bypassTransparent, boolean bypassHidden);

		@Deprecated
		MiOpt<MiBranch> getParentBranch();

		MiList<MiBranch> getParentTrail();

		/**
		 * Returns two sets of branches together in one MiPair, computed for a single content type.
		 */
		MiPair<MiSet<MiBranch>, MiSet<MiBranch>> calculateExposedDependentChildren(MiWorkspacePane.MeEnvironmentContentType contentType);

		MiOpt<MiBranch> findUnsatisfiedBranch();

		/**
		 * The flag decides whether branches under detached clumps are included.
		 */
		MiCollection<MiBranch> allBranchModels(boolean includeDetachedClumps);

		boolean hasNoChildren();
	}

	/**
	 * Adds no members of its own; it merges the tree, generic, state and parser branch views with
	 * Eclipse's IAdaptable adapter lookup into one type.
	 */
	interface MiBranch extends
		MiWorkspaceBranch<MiWorkspacePane, MiClump, MiSheaf, MiBranch>,
		MiGenericBranch,
		MiWorkspaceModel4State.MiBranch,
		MiBranchBase,
		IAdaptable {
	}

	/**
	 * A root is also a model branch, so every branch method applies to it; it adds only the
	 * name-to-pane map.
	 */
	interface MiRoot
		extends
		MiWorkspaceRoot<MiWorkspacePane, MiClump, MiSheaf, MiBranch>,
		MiWorkspaceModel.MiBranch,
		MiWorkspaceModel4State.MiRoot,
		MiRootBase {
		McNamePaneMap getNamePaneMap();
	}

	interface MiSheaf
		extends MiWorkspaceSheaf<MiWorkspacePane, MiClump, MiSheaf, MiBranch>,
		MiWorkspaceModel4State.MiSheaf,
		MiSheafBase {
		/**
		 * Returns a boolean, unlike the void applyLink of branches and clumps.
		 */
		boolean applyLink(MiWorkspaceLink link);

		Iterable<MiWorkspaceModel4State.MiSheaf.MiCallback> allSheafStateCallbacks();

		void updateAppearance();

		MiCollection<MiBranch> allBranchModels(boolean includeDetachedClumps);
	}

	interface MiClump
		extends MiWorkspaceClump<MiWorkspacePane, MiClump, MiSheaf, MiBranch>,
		MiWorkspaceModel4State.MiClump,
		MiClumpBase {
		/**
		 * Takes only the recursive, bypass-transparent and bypass-hidden flags, with no detached or indirect
		 * choice.
		 */
		MiCollection<MiBranch> getBranchModels(boolean recursive,
				boolean bypassTransparent, boolean bypassHidden);

		Iterable<MiSheaf> allSheafModels();

		Iterable<MiBranch> allBranchModels();

		/**
		 * Returns the branch directly rather than an MiOpt, unlike the deprecated override below,
		 * so this form has no empty case.
		 */
		MiBranch getParentBranch(boolean bypassTransparent,
				boolean bypassHidden);

		@Override
		@Deprecated
		MiOpt<MiBranch> getParentBranch();

		void applyLink(MiWorkspaceLink link);

		boolean isMinimized();

	}

	/**
	 * The four values are grouped into sets by MiWorkspacePane.MeEnvironmentContentType.
	 */
	public enum MeEnvironmentType {
		OWN_DATA,
		PARENT_DATA,
		PANE_DATA_FUNCTIONS,
		CHILD_FUNCTIONS,
	}

	@Override
	MiKey getName();

	void setName(MiKey name);

	MiWorkspaceModel4Window.MiCallback getWindowCallback();

	void setTitle(MiText title);

	MiRoot getRoot();

	void postponedEnsureUpToDateData();

	/**
	 * The pane request arrives wrapped in an MiWrap, together with the source pane and the launch
	 * handler and launch type used for it.
	 */
	void launch(MiWorkspacePane source, MiWrap<MiPaneProxy4Workspace.MiPaneRequest> paneRequest, XeComponentType paneType, MiKey detailKey,
			MiContainerPaneName paneName, MiLayoutView view, MiPaneModel4Workspace.MiLaunchHandler handler,
			MeLaunchType type);

	MiWorkspacePane getRelativePaneReference(MiWorkspacePane pane, MiPaneModel4Workspace.MiPaneReferencePath path);

	MiWorkspaceProxy4Model getProxy();

	void invokeLink(MiLink link);

	/**
	 * The refresh types and the closeForEdit flag travel with the carrier pane and pane id into
	 * the workspace.
	 */
	void handleRequestRunnerPane(MiRequestRunner.MiCarrierPane carrierPane, MiIdentifier paneId,
			MeRequestType requestType, MiSet<XeRefreshType> refreshTypes,
			boolean closeForEdit);

	/**
	 * The desired current row resolver, branch and source describe the request being performed locally.
	 */
	MiLocalRequestGrant grantLocallyPerformedRequest(MeRequestType requestType, MiVariableResolver desiredCurrentRowResolver,
			MiBranch branch, MiIdentifier source);

	void requestFocus();

	boolean isWorkspaceActive();

	/**
	 * Returns a boolean from the delete dialog, whereas the error and notification dialogs below
	 * return nothing.
	 */
	boolean showDeleteDialog(MiText controlledDeleteMessage);

	void showErrorDialog(MiText message);

	void showNotificationDialog(MiText message);

	boolean includeLooseConnectedBranches();

	void contributeContentSummary(MiContentSummary summary);

}
