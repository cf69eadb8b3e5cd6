/*
 * Builds a read-only view of an mdml document's global section: the macro environment, open state,
 * root style, global functions, action configurations keyed by source, and filter configuration.
 * The nested singleton enum caches one lazily built instance per global definitions resource and
 * rebuilds it when that resource changes. With no document or no global section, every part gets
 * an empty default. Function expressions are checked so they reference only their own parameters,
 * and a repeated action source raises an error during construction. Macro lookups pass straight
 * through to the wrapped macro environment.
 */
package com.zalralix.client.pane.state.local.mdml.parser;

import com.zalralix.api.dialog.McMdmlXmlParser;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.mdml.actions.McActionConfiguration;
import com.zalralix.api.parsers.mdml.ast.util.MiActionConfiguration;
import com.zalralix.api.parsers.mdml.ast.util.MiFilterConfiguration;
import com.zalralix.api.parsers.mdml.filter.McFilterConfiguration;
import com.zalralix.api.parsers.mdml.macros.McJaxbMacroEnvironment;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.common.layout.McGlobalDefinitionsResource;
import com.zalralix.client.pane.state.local.mdml.function.McFunctionParseUtil;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleScope;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleScope;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.operations.McDefaultTraversingExpressionAstVoidVisitor;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collections;
import java.util.List;

import jaxb.mdml.structure.XActionConfiguration;
import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XActionsConfiguration;
import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XFunction;
import jaxb.mdml.structure.XGlobal;
import jaxb.mdml.structure.XGroup;
import jaxb.mdml.structure.XMDML;
import jaxb.mdml.structure.XPaletteDefinition;
import jaxb.mdml.structure.XReportQueryDefine;
import jaxb.mdml.structure.XStyleDefinition;
import jaxb.mdml.structure.XUrlDefine;
import jaxb.mdml.structure.XWidgetDefinition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses global definitions in the <global> section of an mdml
 * file.
 */

public final class McMdmlGlobalDefinitions implements MiMdmlGlobalDefinitions, MiJaxbMacroEnvironment {

	/**
	 * Style node built from the global element's own style, attached under an artificial top-level
	 * parent whose scope holds the named style definitions.
	 */
	private final McMdmlStyleNode rootStyleNode;
	private final MiSet<MiMdmlFunction<?>> functions;
	private final MiJaxbMacroEnvironment macros;
	private final MiOpt<String> openState;
	/**
	 * Keyed by each configuration's model name, which is the source attribute; unmodifiable when
	 * built from an actions element.
	 */
	private final MiMap<MiKey, MiActionConfiguration> actionConfigurations;
	private final MiOpt<MiFilterConfiguration> filterConfiguration;

	/**
	 * Holds the shared cache: a lazy reference to the last built definitions and the resource it
	 * was built from.
	 */
	enum McLayoutParser {
		INSTANCE;
		private static final Logger logger = LoggerFactory.getLogger(McMdmlGlobalDefinitions.McLayoutParser.class);
		/**
		 * Stays none until the first call to getMdmlGlobalDefinitions.
		 */
		private MiOpt<MiLazyReference<MiMdmlGlobalDefinitions>> definitionsRef = McOpt.none();
		/**
		 * Written by the lazy initializer when the reference is first evaluated, and compared
		 * against the current resource to decide whether to rebuild.
		 */
		MiOpt<McFileResource> definitionResource = McOpt.none();

		final XMDML parseGlobals(final MiOpt<McFileResource> spec) {
			// Callers pass a defined spec; the undefined case goes to createEmpty instead.
			McAssert.assertNotNull(spec.get(), "Missing file resource for global definitions");
			if(logger.isDebugEnabled()) {
				logger.debug("parsing global definitions {}", spec);
			}
			return McMdmlXmlParser.INSTANCE.parse(spec.get());
		}

		/**
		 * Parsing is deferred until the returned reference is first read, so creating it costs
		 * nothing.
		 */
		private final MiOpt<MiLazyReference<MiMdmlGlobalDefinitions>> defineDefinitionsRef(final MiOpt<McFileResource> globalDefinitionsSpecPtr) {
			return McOpt.opt(McLazyReference.create(new MiReference.MiInitializer<MiMdmlGlobalDefinitions>() {
				@Override
				public MiMdmlGlobalDefinitions initialize() {
					// The resource is recorded before parsing starts.
					definitionResource = globalDefinitionsSpecPtr;
					if(globalDefinitionsSpecPtr.isDefined()) {
						final XMDML xMdml = parseGlobals(globalDefinitionsSpecPtr);
						return create(xMdml);
					} else {
						return createEmpty();
					}
				}
			}));
		}

		/**
		 * Example: a first call with resource A builds and parses; a second call with an equal A
		 * reuses the cached reference; if the resource then becomes undefined, the defined flags
		 * differ and an empty instance is built.
		 */
		MiMdmlGlobalDefinitions getMdmlGlobalDefinitions() {
			final MiOpt<McFileResource> globalLayoutDefinitionsSpec = McGlobalDefinitionsResource.INSTANCE.getGlobalDefinitions();
			// Rebuild when nothing is cached, when only one of the cached resource and the current
			// one is defined, or when both are defined and not equal.
			if(!definitionsRef.isDefined()
				// changed since last time
				|| definitionResource.isDefined() != globalLayoutDefinitionsSpec.isDefined()
				|| definitionResource.isDefined() && globalLayoutDefinitionsSpec.isDefined() && !globalLayoutDefinitionsSpec.get().equalsTS(definitionResource.get())) {
				definitionsRef = defineDefinitionsRef(globalLayoutDefinitionsSpec);
			}
			if(logger.isTraceEnabled()) {
				logger.trace("reuse previously parsed global definitions");
			}
			// Reading the lazy reference runs the initializer on the first access after a rebuild,
			// which parses the file at that point.
			return definitionsRef.get().get();
		}

		static MiMdmlGlobalDefinitions createEmpty() {
			return new McMdmlGlobalDefinitions(null);
		}

		static MiMdmlGlobalDefinitions create(final XMDML xMdml) {
			return new McMdmlGlobalDefinitions(xMdml);
		}

	}

	public static MiMdmlGlobalDefinitions get() {
		return McLayoutParser.INSTANCE.getMdmlGlobalDefinitions();
	}

	/**
	 * A null document or a document without a global section yields empty defaults. Macros must be
	 * assigned first, because the style scopes built afterwards receive them.
	 */
	private McMdmlGlobalDefinitions(final XMDML xMdml) {
		if(xMdml != null && xMdml.getGlobal() != null) {
			XGlobal global = xMdml.getGlobal();
			XDefine xDefine = global.getDefine();
			if(xDefine != null) {
				macros = McJaxbMacroEnvironment.create(xDefine);
			} else {
				macros = McJaxbMacroEnvironment.createEmpty();
			}
			openState = resolveOpenState(global);
			rootStyleNode = resolveRootStyleNode(global);
			functions = resolveFunctions(global);
			actionConfigurations = resolveActionConfigurations(global);
			filterConfiguration = resolveFilterConfiguration(global);
		} else {
			macros = McJaxbMacroEnvironment.createEmpty();
			openState = McOpt.<String> none();
			// The root style still needs a top-level node, so one is built over an empty scope.
			MiMdmlStyleScope emptyStyleScope = new McMdmlStyleScope(macros);
			rootStyleNode = McMdmlStyleNode.createTopLevelStyle(emptyStyleScope);
			functions = McTypeSafe.emptySet();
			actionConfigurations = McTypeSafe.emptyMap();
			filterConfiguration = McOpt.none();
		}
	}

	private MiOpt<String> resolveOpenState(final XGlobal xGlobal) {
		return McOpt.opt(xGlobal.getOpen());
	}

	/**
	 * The global element's style becomes a child of a top-level node over the named definitions.
	 */
	private McMdmlStyleNode resolveRootStyleNode(final XGlobal xGlobal) {
		MiMdmlStyleScope styleScope = resolveStyles(xGlobal);
		McMdmlStyleNode artificialParent = McMdmlStyleNode.createTopLevelStyle(styleScope);
		return McMdmlStyleNode.create(xGlobal.getStyle(), xGlobal.getStyleElement(), artificialParent);
	}

	/**
	 * Every style definition is created against the same scope it is then added to, one after
	 * another in document order.
	 */
	private MiMdmlStyleScope resolveStyles(final XGlobal xGlobal) {
		MiMdmlStyleScope styleScope = new McMdmlStyleScope(macros);
		for(Object definition : getDefinitions(xGlobal)) {
			if(definition instanceof XStyleDefinition) {
				XStyleDefinition xStyleDefinition = (XStyleDefinition)definition;
				McMdmlStyleNode styleNode = McMdmlStyleNode.createDefinition(xStyleDefinition, styleScope);
				styleScope.add(styleNode);
			}
		}
		return styleScope;
	}

	/**
	 * Only function entries are read here; other entries of the define list are skipped. Each
	 * function is validated before it is added, so an invalid one aborts construction.
	 */
	private static MiSet<MiMdmlFunction<?>> resolveFunctions(XGlobal xGlobal) {
		MiSet<MiMdmlFunction<?>> functionDefs = McTypeSafe.createHashSet();
		for(Object definition : getDefinitions(xGlobal)) {
			if(definition instanceof XFunction) {
				MiMdmlFunction<?> function = McFunctionParseUtil.readFunction((XFunction)definition);
				validateFunction(function);
				functionDefs.add(function);
			}
		}
		return functionDefs;
	}

	private static void validateFunction(MiMdmlFunction<?> function) {
		// Functions whose expression is not an MiExpression are not validated.
		MiOpt<MiExpression> expressionPtr = McClassUtil.castOpt(MiExpression.class, function.getExpression());
		if(expressionPtr.isDefined()) {
			MiExpression<?> expression = expressionPtr.get();
			validateFunctionExpression(function, expression);
		}
	}

	private static void validateFunctionExpression(MiMdmlFunction<?> function, MiExpression<?> expression) {
		McValidateVariableReferences validateVariableDereferences = new McValidateVariableReferences(function);
		expression.getTree().accept(validateVariableDereferences);
	}

	/**
	 * The define list mixes entry types, so callers filter with instanceof; without a define
	 * element the list is empty.
	 */
	private static List<?> getDefinitions(XGlobal xGlobal) {
		XDefine xDefine = xGlobal.getDefine();
		if(xDefine != null) {
			return xDefine.getDefinitions();
		}
		return Collections.emptyList();
	}

	/**
	 * Without an actions element the map is empty. Example: two configurations with source "x"
	 * give an error on the second; a configuration with no source fails the assertion before the
	 * duplicate check.
	 */
	private static MiMap<MiKey, MiActionConfiguration> resolveActionConfigurations(final XGlobal global) {
		XActionsConfiguration actions = global.getActions();
		if(actions != null) {
			MiMap<MiKey, MiActionConfiguration> result = McTypeSafe.createHashMap();
			for(XActionConfiguration action : actions.getActionsConfigurationMembersG()) {
				MiActionConfiguration actionConfiguration = McActionConfiguration.create(action);
				MiKey source = actionConfiguration.getModelName();
				McAssert.assertDefined(source, "Action configurations must have the source attribute");
				if(result.containsKeyTS(source)) {
					throw McError.create("Multiple action configurations for action source '" + source.asString() + "'.");
				}
				result.put(actionConfiguration.getModelName(), actionConfiguration);
			}
			return McTypeSafe.unmodifiableMap(result);
		} else {
			return McTypeSafe.emptyMap();
		}
	}

	private static MiOpt<MiFilterConfiguration> resolveFilterConfiguration(final XGlobal global) {
		return McFilterConfiguration.create(global);
	}

	@Override
	public McMdmlStyleNode getRootStyle() {
		return rootStyleNode;
	}

	@Override
	public MiSet<MiMdmlFunction<?>> getFunctions() {
		return functions;
	}

	/**
	 * Returns this, so macro lookups go through the delegating methods below to the wrapped
	 * environment.
	 */
	@Override
	public MiJaxbMacroEnvironment getJaxbMacros() {
		return this;
	}

	@Override
	public MiOpt<String> getOpenState() {
		return openState;
	}

	@Override
	public MiActionConfiguration getActionConfiguration(final MiKey actionModelName) {
		// An unknown name yields the undefined configuration rather than null.
		return actionConfigurations.getElseTS(actionModelName, McActionConfiguration.undefined());
	}

	@Override
	public MiOpt<MiFilterConfiguration> getFilterConfiguration() {
		return filterConfiguration;
	}

	@Override
	public MiOpt<XGroup> findFormGroup(final MiKey name) {
		return macros.findFormGroup(name);
	}

	@Override
	public MiOpt<XColumns> findTableColumns(final MiKey name) {
		return macros.findTableColumns(name);
	}

	@Override
	public MiOpt<XActions> findActions(final MiKey name) {
		return macros.findActions(name);
	}

	@Override
	public MiOpt<XWidgetDefinition> findWidget(final MiKey name) {
		return macros.findWidget(name);
	}

	@Override
	public MiOpt<XPaletteDefinition> findStylePalette(final MiKey name) {
		return macros.findStylePalette(name);
	}

	@Override
	public MiOpt<XDataSource> findDataSource(final MiKey name) {
		return macros.findDataSource(name);
	}

	@Override
	public MiOpt<XDescription> findDescription(final MiKey name) {
		return macros.findDescription(name);
	}

	@Override
	public MiOpt<XReportQueryDefine> findReportQuery(final MiKey name) {
		return macros.findReportQuery(name);
	}

	@Override
	public MiOpt<XUrlDefine> findUrl(final MiKey name) {
		return macros.findUrl(name);
	}

	@Override
	public MiSet<MiLayoutName> getIncludeLayoutNames() {
		return macros.getIncludeLayoutNames();
	}

	@Override
	public MiJaxbMacroEnvironment bind(final XDefine xDefine) {
		return macros.bind(xDefine);
	}

	@Override
	public MiOpt<XDefine> getGlobalDefinitions() {
		return macros.getGlobalDefinitions();
	}

	@Override
	public void addFragment(final MiKey fragmentName, final XFragment xFragment) {
		macros.addFragment(fragmentName, xFragment);
	}

	@Override
	public MiOpt<XFragment> getFragment(final MiKey fragmentName) {
		return macros.getFragment(fragmentName);
	}

	/**
	 * Walks an expression tree and throws on the first variable that is not a parameter of the
	 * function. Example: a function with parameter a and expression a + b fails with an error
	 * naming b.
	 */
	private static class McValidateVariableReferences extends McDefaultTraversingExpressionAstVoidVisitor {

		private final MiMdmlFunction<?> function;

		public McValidateVariableReferences(MiMdmlFunction<?> function) {
			this.function = function;
		}

		@Override
		public void visitVariable(McVariable variableNode) {
			MiKey variableName = variableNode.getVariableName();
			if(!function.getParameters().containsTS(variableName)) {
				throw McError.create("Global MDML function '" + function.getName().asString() + "' has illegal reference to unbound variable '" + variableName.asString() + "'.");
			}
		}
	}
}
