/*
 * Turns a parsed MWSL workspace into whatever objects a MiWorkspaceSemantics makes, calling it in
 * a fixed order: first the root and its root pane, then the base clump, then the branches of the
 * base clump's panes. A McParser instance walks clumps recursively. Each component becomes a
 * connection, a pane and a branch, and that branch then gets the pane's assistant clumps and
 * expansion clump, parsed with that pane as their outer pane. Includes are expanded in place, and
 * a set of the workspace names on the current include path stops cycles. Hide attributes are
 * trimmed and parsed into boolean expressions, with an empty attribute meaning the constant FALSE.
 */
package com.zalralix.api.parsers.workspace;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.workspace.McWorkspacePath;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jaxb.mwsl.structure.XBranch;
import jaxb.mwsl.structure.XClump;
import jaxb.mwsl.structure.XComponent;
import jaxb.mwsl.structure.XInclude;
import jaxb.mwsl.structure.XWorkspaceBase;
import jaxb.mwsl.structure.XeComponentType;
import jaxb.mwsl.structure.XeConnectionType;

/**
 * Builds a workspace from its MWSL through a semantics: a root pane, the base clump and, for every pane of a clump, a
 * branch with its connection to the pane the clump belongs to and the pane's assistant and expansion clumps. An include
 * puts the base clump of another workspace of the specification in its place; its panes take the include's connection.
 */
public final class McWorkspaceParser {

	/**
	 * Name of the SECTION pane that createRoot puts at the top of every workspace.
	 */
	private static final MiKey ROOT_NAME = McKey.key("root");
	/**
	 * Compared case-insensitively with the trimmed hide attribute to decide a static hide, so "
	 * TRUE " counts too.
	 */
	private static final String HIDDEN = "true";
	/** The ids of the pane factories (extension point com.zalralix.client.extension.pane) start so. */
	private static final String PANE_PLUGIN_PREFIX = "com.zalralix.client.pane.";

	/**
	 * Only static methods; no instances.
	 */
	private McWorkspaceParser() {
	}

	/**
	 * buildWorkspace uses this key as the root name, as the first path element and as the first
	 * entry of the include set.
	 */
	public static MiKey getWorkspaceName(final XWorkspaceBase workspace) {
		return McKey.key(workspace.getName());
	}

	/** The pane factory that makes the panes of a component type: a section is an empty pane, a notification pane a table of notifications, the others show one record. */
	static MiPluginId getPanePluginId(final XeComponentType type) {
		// SEARCH maps to foreignkeysearch, while CARD, HIDDEN and any other type fall through to
		// the card factory.
		switch(type) {
		case FILTER:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "filter");
		case SEARCH:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "foreignkeysearch");
		case TABLE:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "table");
		case NOTIFICATION:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "notification");
		case SECTION:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "empty");
		default:
			return McPluginId.create(PANE_PLUGIN_PREFIX + "card");
		}
	}

	/**
	 * Falls back to the name when no title is given; parseInclude uses this when the include has
	 * no title of its own.
	 */
	public static MiText getWorkspaceTitle(final XWorkspaceBase workspace) {
		return workspace.getTitle() == null ? McText.text(workspace.getName()) : McText.text(workspace.getTitle());
	}

	/** A workspace with an empty base clump. */
	public static <R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase> MiOpt<R> createStaticWorkspace(
			final MiWorkspaceSemantics<R, C, B, P, N> semantics) {
		// The root is named EmptyWorkspace and the base clump base; no branches are added, so the
		// base clump holds no panes.
		final MiOpt<R> root = createRoot(semantics, McKey.key("EmptyWorkspace"));
		final MiOpt<C> base = semantics.createBaseClump(new McClumpAttributes.McBuilder(McKey.key("base")).build());
		semantics.addClumpToWorkspaceRoot(root, base);
		return root;
	}

	public static <R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase> MiOpt<R> buildWorkspace(
			final XWorkspaceBase workspace, final MiWorkspaceSemantics<R, C, B, P, N> semantics) {
		final MiKey name = getWorkspaceName(workspace);
		final MiOpt<R> root = createRoot(semantics, name);
		final McParser<R, C, B, P, N> parser = new McParser<>(semantics);
		// Seeds the include set with the workspace's own name, so an include of itself anywhere
		// below throws instead of recursing.
		parser.includes.add(name.asCanonical());
		// Assistant is false here, so the preference for minimized assistants leaves the base
		// clump alone.
		final MiOpt<C> base = semantics.createBaseClump(parser.clumpAttributes(workspace.getBase(), false));
		semantics.addClumpToWorkspaceRoot(root, base);
		// The root pane made by createRoot becomes the outer pane of the base clump's panes and of
		// their connections.
		final MiOpt<P> rootComponent = semantics.getWorkspaceRootComponent(root);
		// There is no include connection, the path holds only this workspace's name, and top is
		// true, which marks these panes as top components.
		semantics.addBranchListToClump(base,
				parser.parseClump(workspace.getBase(), rootComponent, McOpt.none(), new McWorkspacePath(Collections.singletonList(name)), true));
		return root;
	}

	private static <R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase> MiOpt<R> createRoot(
			final MiWorkspaceSemantics<R, C, B, P, N> semantics, final MiKey name) {
		// The root pane is a SECTION named root, with no container pane and the root pane factory;
		// its path is just the workspace name.
		final MiWorkspaceSemantics.MiComponentAttributes<P> rootComponentAttributes = McComponentAttributes.McBuilder
				.<P> create(McWorkspacePaneName.create(ROOT_NAME), McContainerPaneName.undefined(), McPluginId.create(PANE_PLUGIN_PREFIX + "root"),
						XeComponentType.SECTION)
				.workspacePath(new McWorkspacePath(Collections.singletonList(name))).build();
		final MiOpt<P> rootComponent = semantics.createRootComponent(McOpt.none(), rootComponentAttributes);
		// Name and reference name are the same, topRoot is true, and the root is evaluated in the
		// outermost context.
		final MiOpt<R> root = semantics.createWorkspaceRoot(rootComponent, new McRootAttributes(name, name, true, McEvaluationContext.outermostContext()));
		// Runs before any clump exists, because callers add the base clump only after createRoot
		// returns.
		semantics.initiateMainWorkspace(root);
		return root;
	}

	/**
	 * Immutable holder of root attributes; only createRoot makes one.
	 */
	private static final class McRootAttributes implements MiWorkspaceSemantics.MiRootAttributes {
		private final MiKey name;
		private final MiKey refName;
		private final boolean topRoot;
		private final MiEvaluationContext context;

		McRootAttributes(final MiKey name, final MiKey refName, final boolean topRoot, final MiEvaluationContext context) {
			this.name = name;
			this.refName = refName;
			this.topRoot = topRoot;
			this.context = context;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiKey getRefName() {
			return this.refName;
		}

		@Override
		public boolean isTopRoot() {
			return this.topRoot;
		}

		@Override
		public MiEvaluationContext getEvaluationContext() {
			return this.context;
		}
	}

	/**
	 * State of one build: each buildWorkspace call makes its own instance, so the include set is
	 * not shared between builds.
	 */
	private static final class McParser<R extends MiRootBase, C extends MiClumpBase, B extends MiBranchBase, P extends MiComponentBase, N extends MiConnectionBase> {
		private final MiWorkspaceSemantics<R, C, B, P, N> semantics;
		/** The workspaces being included, to stop an include of itself. */
		private final Set<String> includes = new HashSet<>();

		McParser(final MiWorkspaceSemantics<R, C, B, P, N> semantics) {
			this.semantics = semantics;
		}

		/**
		 * A missing name or size gives an undefined key. Example: a clump with minimized false,
		 * parsed as an assistant, is still minimized when the preferences ask for minimized
		 * assistants; an expansion or base clump is not.
		 */
		MiWorkspaceSemantics.MiClumpAttributes clumpAttributes(final XClump clump, final boolean assistant) {
			return new McClumpAttributes.McBuilder(clump.getName() == null ? McKey.undefined() : McKey.key(clump.getName()))
					.abstractSize(clump.getSize() == null ? McKey.undefined() : McKey.key(clump.getSize().value()))
					.buttonTabs(clump.isButtonTabs())
					.minimized(clump.isMinimized() || (assistant && this.semantics.getPreferences().getAssistantsMinimized()))
					.hideExpression(hideExpression(clump.getHide())).build();
		}

		/**
		 * The branches of a clump's panes; an include connection, when given, replaces the connections of the clump's panes.
		 */
		MiList<MiOpt<B>> parseClump(final XClump clump, final MiOpt<P> outer, final MiOpt<XBranch> includeConnection, final McWorkspacePath path,
				final boolean top) {
			// One entry per pane plus every branch an include yields; an entry may be none when
			// the semantics makes no pane.
			final MiList<MiOpt<B>> branches = McTypeSafe.createArrayList();
			for(final XBranch entry : clump.getComponentOrInclude()) {
				// Inside an include, the include's own branch supplies the connection of every
				// pane, and it passes unchanged into nested includes, so the outermost include
				// wins. Example: include A with FOREIGN_KEY fk1, whose base includes B with MOUNT,
				// gives B's panes fk1 connections.
				final XBranch connectionSpec = includeConnection.getElse(entry);
				if(entry instanceof XComponent) {
					// A new connection is requested for each pane, before the pane itself is
					// created.
					branches.add(parseComponent((XComponent)entry, outer, connection(outer, connectionSpec), path, top));
				} else {
					// Anything that is not a component is taken to be an include; its panes join
					// this list flat, with no branch of their own for the include.
					branches.addAll(parseInclude((XInclude)entry, outer, connectionSpec, path, top));
				}
			}
			return branches;
		}

		private MiList<MiOpt<B>> parseInclude(final XInclude include, final MiOpt<P> outer, final XBranch connectionSpec, final McWorkspacePath path,
				final boolean top) {
			final MiKey name = McKey.key(include.getWorkspace());
			// add fails when the name, in canonical form, is already on the current include path,
			// which means a cycle such as A including B including A.
			if(!this.includes.add(name.asCanonical())) {
				throw McError.create("Workspace '" + name.asString() + "' includes itself");
			}
			final MiOpt<XWorkspaceBase> sub = this.semantics.getSubWorkspace(name);
			if(sub.isNone()) {
				throw McError.create("Included workspace '" + name.asString() + "' not found");
			}
			// The include's own title wins over the included workspace's title or name.
			final MiText title = include.getTitle() == null ? getWorkspaceTitle(sub.get()) : McText.text(include.getTitle());
			// The semantics hears of the reference before any pane of the included workspace is
			// made; the reference gets its own connection from a further call.
			this.semantics.createWorkspaceReference(outer, connection(outer, connectionSpec), name, title);
			// Uses the same outer pane and top flag as the include itself; the path grows by the
			// included name, and connectionSpec becomes the include connection of every pane
			// below.
			final MiList<MiOpt<B>> branches = parseClump(sub.get().getBase(), outer, McOpt.opt(connectionSpec), path.append(name), top);
			// Removed after parsing so the same workspace may be included again in a sibling
			// place; only nesting counts as a cycle.
			this.includes.remove(name.asCanonical());
			return branches;
		}

		private MiOpt<N> connection(final MiOpt<P> outer, final XBranch spec) {
			// A missing connection type means WITH.
			final XeConnectionType type = spec.getConnection() == null ? XeConnectionType.WITH : spec.getConnection();
			switch(type) {
			case FOREIGN_KEY:
				// The foreign key attribute serves as both the connection's name and its foreign
				// key; an empty or absent one throws.
				return this.semantics.createForeignKeyBinding(outer, McKey.key(required(spec.getForeignKey(), "foreignKey")),
						McKey.key(spec.getForeignKey()));
			case RESTRICTION:
				// The reversed foreign key is required and names the restriction; the forward
				// foreign key is optional and undefined when absent.
				return this.semantics.createRestriction(outer, McKey.key(required(spec.getReversedForeignKey(), "reversedForeignKey")),
						spec.getForeignKey() == null ? McKey.undefined() : McKey.key(spec.getForeignKey()), McKey.key(spec.getReversedForeignKey()));
			case MOUNT:
				return this.semantics.createMountConnection(outer);
			case TRANSPARENT:
				return this.semantics.createTransparentConnection(outer);
			default:
				return this.semantics.createWithBinding(outer);
			}
		}

		private static String required(final String value, final String attribute) {
			// Empty strings are treated like absent attributes.
			if(value == null || value.isEmpty()) {
				throw McError.create("Connection needs the attribute " + attribute);
			}
			return value;
		}

		private MiOpt<B> parseComponent(final XComponent x, final MiOpt<P> outer, final MiOpt<N> connection, final McWorkspacePath path, final boolean top) {
			// Attributes come first, so a bad hide expression throws before the semantics creates
			// anything for this pane.
			final MiWorkspaceSemantics.MiComponentAttributes<P> attributes = componentAttributes(x, outer, path, top);
			final MiOpt<P> component;
			// NOTIFICATION panes are built as tables; SEARCH and any other unlisted type reach the
			// default and throw.
			switch(x.getType()) {
			case FILTER:
				component = this.semantics.createFilterComponent(outer, connection, attributes);
				break;
			case CARD:
				component = this.semantics.createCardComponent(outer, connection, attributes);
				break;
			case TABLE:
			case NOTIFICATION:
				component = this.semantics.createTableComponent(outer, connection, attributes);
				break;
			case HIDDEN:
				component = this.semantics.createHiddenComponent(outer, connection, attributes);
				break;
			case SECTION:
				component = this.semantics.createSectionComponent(outer, connection, attributes);
				break;
			default:
				throw McError.create("Panes of type '" + x.getType().value() + "' are opened at run time and cannot be declared: " + x.getName());
			}
			final MiOpt<B> branch = this.semantics.createBranch(component, connection, x.isDetached());
			if(branch.isNone()) {
				// Without a branch, the pane's assistants and expansion are not parsed at all.
				return branch;
			}
			// A filter pane that does not ask for vertical assistants itself falls back to the
			// vertical preference.
			final boolean vertical = x.isVerticalAssistants()
					|| (x.getType() == XeComponentType.FILTER && this.semantics.getPreferences().getFilterExpresionsDirectionVertical());
			this.semantics.setBranchProperties(branch, x.isEnlargedAssistants(), vertical);
			// Each assistant clump is parsed with this pane as outer pane, no include connection
			// and top false, then attached to the branch in document order.
			for(final XClump assistants : x.getAssistants()) {
				final MiOpt<C> clump = this.semantics.createAssistantClump(clumpAttributes(assistants, true));
				this.semantics.addBranchListToClump(clump, parseClump(assistants, component, McOpt.none(), path, false));
				this.semantics.addClumpToBranch(branch, clump);
			}
			// At most one expansion clump, attached after all assistants.
			if(x.getExpansion() != null) {
				final MiOpt<C> clump = this.semantics.createExpansionClump(clumpAttributes(x.getExpansion(), false));
				this.semantics.addBranchListToClump(clump, parseClump(x.getExpansion(), component, McOpt.none(), path, false));
				this.semantics.addClumpToBranch(branch, clump);
			}
			return branch;
		}

		private MiWorkspaceSemantics.MiComponentAttributes<P> componentAttributes(final XComponent x, final MiOpt<P> outer, final McWorkspacePath path,
				final boolean top) {
			final MiKey name = McKey.key(x.getName());
			// A defined fixed hide setting replaces every pane's own hide expression, though the
			// static hide still reads the pane's own attribute.
			final MiOpt<MiExpression<McBooleanDataValue>> fixedHide = this.semantics.getFixedHideSetting();
			// Parent pane, path and top flag come from the caller. A hide of " TRUE " marks the
			// pane statically hidden and is also parsed as its hidden expression.
			final McComponentAttributes.McBuilder<P> builder = McComponentAttributes.McBuilder
					.<P> create(McWorkspacePaneName.create(name), containerPaneName(x), getPanePluginId(x.getType()), x.getType())
					.parentComponent(outer).workspacePath(path).topComponent(top)
					.compactable(x.isCompactable())
					.isManualSearch(McOpt.opt(x.isManualSearch()))
					.staticallyHidden(HIDDEN.equalsIgnoreCase(trim(x.getHide())))
					.hiddenExpression(fixedHide.isDefined() ? fixedHide.get() : hideExpression(x.getHide()));
			// Optional attributes are set only when present; otherwise the builder's defaults
			// stay.
			if(x.getNickName() != null) {
				builder.nickName(McKey.key(x.getNickName()));
			}
			if(x.getTitle() != null) {
				builder.title(McText.text(x.getTitle()));
			}
			if(x.getLayout() != null) {
				builder.layoutName(McLayoutName.create(x.getLayout()));
			}
			if(x.getView() != null) {
				builder.layoutView(McLayoutView.createNoArgs(McKey.key(x.getView())));
			}
			return builder.build();
		}

		/** The pane "pane" (default: the component's name) of container "source"; sections and hidden panes may have none. */
		private static MiContainerPaneName containerPaneName(final XComponent x) {
			// Without a source the pane has no container pane, whatever its type or pane
			// attribute.
			if(x.getSource() == null) {
				return McContainerPaneName.undefined();
			}
			final MePaneType paneType;
			// FILTER and SEARCH use filter panes, TABLE and NOTIFICATION use table panes, and
			// every other type uses a card pane.
			switch(x.getType()) {
			case FILTER:
			case SEARCH:
				paneType = MePaneType.FILTER;
				break;
			case TABLE:
			case NOTIFICATION:
				paneType = MePaneType.TABLE;
				break;
			default:
				paneType = MePaneType.CARD;
			}
			// Example: source customers, no pane attribute, name orders and type TABLE give
			// container customers, pane orders, TABLE.
			return McContainerPaneName.create(x.getSource(), x.getPane() == null ? x.getName() : x.getPane(), paneType);
		}

		private static String trim(final String s) {
			// Null becomes empty, so callers can test isEmpty and compare without null checks.
			return s == null ? "" : s.trim();
		}

		private static MiExpression<McBooleanDataValue> hideExpression(final String hide) {
			final String text = trim(hide);
			// An absent or blank hide means the constant FALSE expression.
			if(text.isEmpty()) {
				return McExpressionUtil.FALSE;
			}
			try {
				// The trimmed text is parsed as a boolean expression, and a parse error is
				// rethrown as McError with the text in the message.
				return McExpressionParser.parser(text, McBooleanDataValue.class).parse();
			} catch(final McParserException e) {
				throw McError.create("Not a hide expression: " + text, e);
			}
		}
	}
}
