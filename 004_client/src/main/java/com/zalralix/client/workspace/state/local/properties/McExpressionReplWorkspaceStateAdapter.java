/*
 * Builds the list of evaluation contexts a user can pick for an expression REPL page, keeping each
 * display name and its provider at the same index in two parallel lists. The constructor puts the
 * default outermost context at index 0, then walks the workspace tree depth-first. Each branch
 * adds its pane and then recurses one level deeper into its two child clumps. Names get one "+"
 * per nesting level, so the flat list still shows the tree. Pane contexts are resolved lazily on
 * first use, and only the first failure during the walk is kept for callers.
 */
package com.zalralix.client.workspace.state.local.properties;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.IAdaptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McExpressionReplWorkspaceStateAdapter {
	/**
	 * Fallback provider that always yields the shared outermost context. It is used for index 0
	 * and for any pane that cannot adapt to a provider.
	 */
	private static enum McDefaultEvaluationContextProvider implements MiEvaluationContextProvider {
		INSTANCE;

		@Override
		public MiEvaluationContext getEvaluationContext() {
			return DEFAULT_EVALUATION_CONTEXT;
		}
	}

	private final static MiEvaluationContext DEFAULT_EVALUATION_CONTEXT = McEvaluationContext.outermostContext();

	private static final Logger logger = LoggerFactory.getLogger(McExpressionReplWorkspaceStateAdapter.class);

	/**
	 * Parallel to contextNames: entry i here is the provider for the name at index i. addContext
	 * keeps them aligned by appending to both together.
	 */
	private final MiList<MiEvaluationContextProvider> evaluationContexts = McTypeSafe.createArrayList();
	private final MiList<String> contextNames = McTypeSafe.createArrayList();

	/**
	 * Holds only the first exception caught while walking clumps. Later exceptions are logged but
	 * not stored.
	 */
	private MiOpt<Exception> firstInitializationExceptionPtr = McOpt.none();

	McExpressionReplWorkspaceStateAdapter(IAdaptable workspaceState) {
		// Runs first so the default context is always index 0, ahead of every pane entry.
		initializeDefaultContext();
		initializeContexts(workspaceState);
	}

	public String[] getContextNames() {
		return contextNames.toArray(new String[contextNames.size()]);
	}

	/**
	 * Indexes outside 0..size-1, such as -1, fall back to the outermost context instead of
	 * throwing.
	 */
	public MiEvaluationContext getContext(int index) {
		if (index >= 0 && index < evaluationContexts.size()) {
			return evaluationContexts.get(index).getEvaluationContext();
		} else {
			return DEFAULT_EVALUATION_CONTEXT;
		}
	}

	public MiOpt<Exception> getInitializationException() {
		return firstInitializationExceptionPtr;
	}

	private void initializeDefaultContext() {
		MiText defaultContextName = McClientText.propertyELDebuggerNoContext();
		addContext(0, defaultContextName, McDefaultEvaluationContextProvider.INSTANCE);
	}

	private void addContext(int level, MiText contextName, MiEvaluationContextProvider evaluationContext) {
		String contextNameWithLevelIndication = buildContextNameWithLevelIndication(level, contextName);

		contextNames.add(contextNameWithLevelIndication);
		evaluationContexts.add(evaluationContext);
	}

	private String buildContextNameWithLevelIndication(int level, MiText contextName) {
		String rawContextName = contextName.asString();
		// Level 0 entries keep their raw title; this covers the default context and panes of
		// branches in the base clump. Deeper entries get a prefix.
		if (level > 0) {
			return doBuildContextNameWithLevelIndication(level, rawContextName);
		} else {
			return rawContextName;
		}

	}

	/**
	 * Writes one "+" per level, then a space. For example, level 2 with title "Orders" gives "++
	 * Orders".
	 */
	private String doBuildContextNameWithLevelIndication(int level, String rawContextName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append("+");
		}
		sb.append(" ");
		sb.append(rawContextName);
		return sb.toString();
	}

	private void initializeContexts(IAdaptable adaptableElement) {
		MiOpt<MiWorkspaceState4Gui> workspaceStatePtr = McTypeSafeAdapter.getAdapter(MiWorkspaceState4Gui.class, adaptableElement);
		// If the element does not adapt to the workspace state, only the default context is
		// listed.
		if (workspaceStatePtr.isDefined()) {
			MiWorkspaceState4Gui.MiRoot root = workspaceStatePtr.get().getWorkspaceRoot4Gui();
			MiWorkspaceState4Gui.MiClump baseClump = root.getBaseClump();
			processClump(0, baseClump);
		}
	}

	/**
	 * Because the catch is per clump, a failure in a nested clump aborts only that clump's
	 * remaining branches. The enclosing clump goes on with its next branch.
	 */
	private void processClump(int level, MiWorkspaceState4Gui.MiClump clump) {
		try {
			processClumpExn(level, clump);
		}
		catch (Exception exception) {
			if (!firstInitializationExceptionPtr.isDefined()) {
				firstInitializationExceptionPtr = McOpt.opt(exception);
			}
			if (logger.isErrorEnabled()) {
				logger.error("An error occured initializing evaluating context for expression debugging page", exception);
			}
		}
	}

	private void processClumpExn(int level, MiWorkspaceState4Gui.MiClump clump) {
		for (MiWorkspaceState4Gui.MiSheaf sheaf : clump.allSheafState4Guis()) {
			for (MiWorkspaceState4Gui.MiBranch branch : sheaf.allBranchState4Guis()) {
				processBranch(level, branch);
			}
		}
	}

	/**
	 * The pane is added before its child clumps, so it comes before its descendants in the list.
	 */
	private void processBranch(int level, MiWorkspaceState4Gui.MiBranch branch) {
		MiWorkspaceState4Gui.MiWorkspacePane workspacePane = branch.getWorkspacePane();

		addContextForPane(level, workspacePane);

		MiWorkspaceState4Gui.MiClump spaceClump = branch.getSpacePrioritizedClump();
		processClump(level + 1, spaceClump);

		MiWorkspaceState4Gui.MiClump nonSpaceClump = branch.getNonSpacePrioritizedClump();
		processClump(level + 1, nonSpaceClump);
	}

	private void addContextForPane(int level, MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
		MiText paneTitle = workspacePane.getTitle();

		MiEvaluationContextProvider paneContextProvider = getContextForPane(workspacePane);

		addContext(level, paneTitle, paneContextProvider);
	}

	private MiEvaluationContextProvider getContextForPane(MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
		return new McWorkspacePaneEvaluationContextProvider(workspacePane);
	}


	/**
	 * Wraps a pane and delays finding its real provider until a context is first requested.
	 */
	private static final class McWorkspacePaneEvaluationContextProvider implements MiEvaluationContextProvider {

		private final MiWorkspaceState4Gui.MiWorkspacePane workspacePane;

		private MiOpt<MiEvaluationContextProvider> paneContextProviderPtr = McOpt.none();

		private McWorkspacePaneEvaluationContextProvider(MiWorkspaceState4Gui.MiWorkspacePane workspacePane) {
			this.workspacePane = workspacePane;
		}

		@Override
		public MiEvaluationContext getEvaluationContext() {
			MiEvaluationContextProvider paneContextProvider = getOrInitializePaneContextProvider();
			return paneContextProvider.getEvaluationContext();
		}

		/**
		 * The resolved provider is cached in paneContextProviderPtr, so the adapter lookup runs at
		 * most once per wrapper.
		 */
		private MiEvaluationContextProvider getOrInitializePaneContextProvider() {
			if (paneContextProviderPtr.isDefined()) {
				return paneContextProviderPtr.get();
			} else {
				MiEvaluationContextProvider paneContextProvider = initializePaneContextProvider();
				paneContextProviderPtr = McOpt.opt(paneContextProvider);
				return paneContextProvider;
			}
		}

		private MiEvaluationContextProvider initializePaneContextProvider() {
			MiOpt<MiEvaluationContextProvider> contextProviderPtr =
				McTypeSafeAdapter.getAdapter(MiEvaluationContextProvider.class, (Object) workspacePane.getPaneState4Gui().unwrap());

			// A pane whose unwrapped state yields no provider uses the default outermost context.
			if (contextProviderPtr.isDefined()) {
				return contextProviderPtr.get();
			} else {
				return McDefaultEvaluationContextProvider.INSTANCE;
			}
		}
	}
}
