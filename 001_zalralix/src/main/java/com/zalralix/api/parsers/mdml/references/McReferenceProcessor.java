/*
 * Gathers every field reference that one pane layout makes, plus a map from each enclosing element
 * name to the fields that element needs. harvestReferences drives a recursive reflective walk.
 * walk reads names, sources and expression getters off each structure node, expands group and
 * column macro references through the macro environment, and descends into the nodes that children
 * finds by scanning public getters. Each hit goes into a single McPaneReferences, which keeps both
 * the flat list and the per-element sets. The processor holds no per-call state, so one shared
 * instance serves every harvest.
 */
package com.zalralix.api.parsers.mdml.references;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.expression.ast.McVariable;
import com.zalralix.expression.ast.operations.McDefaultTraversingExpressionAstVoidVisitor;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import jaxb.mdml.structure.XArgument;
import jaxb.mdml.structure.XBrowser;
import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XGroup;
import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XNode;
import jaxb.mdml.structure.XOption;
import jaxb.mdml.structure.XView;

/**
 * Walks the MDML elements of a pane and its view, groups and columns definitions included, and
 * collects the fields named by field sources and by the variables of condition, mandatory,
 * disabled, static and restriction expressions. A reference inside a named element or a field
 * element is required by that element.
 */
public final class McReferenceProcessor implements MiReferenceProcessor {

	/**
	 * Shared by every caller; each harvest builds its own McPaneReferences, so calls never see
	 * each other's results.
	 */
	private static final MiReferenceProcessor INSTANCE = new McReferenceProcessor();
	/**
	 * Names of the no-argument String getters whose values are parsed as expressions. Matching is
	 * by getter name, so any structure class exposing one of them is covered without a type check.
	 */
	private static final Set<String> EXPRESSION_ATTRIBUTES = McTypeSafe.createHashSet(
			Arrays.asList("getCondition", "getMandatory", "getDisabled", "getStatic", "getRestriction"));
	/**
	 * Prefix that children uses to keep only getters declared in the structure classes, which
	 * leaves out inherited ones such as getClass from Object.
	 */
	private static final String STRUCTURE_PACKAGE = XNode.class.getPackage().getName();

	public static MiReferenceProcessor getInstance() {
		return INSTANCE;
	}

	private McReferenceProcessor() {
	}

	@Override
	public MiPaneReferences emptyReferences() {
		return new McPaneReferences();
	}

	@Override
	public MiPaneReferences harvestReferences(final MiJaxbMacroEnvironment macros, final XLayoutMember pane, final XView view) {
		final McPaneReferences references = new McPaneReferences();
		walk(pane, McKey.undefined(), false, references, macros);
		// The view is walked separately only when the pane does not already contain it by
		// identity; otherwise every view reference would enter the global list twice.
		if (!isInside(view, pane)) {
			walk(view, McKey.undefined(), false, references, macros);
		}
		return references;
	}

	private static boolean isInside(final XView view, final XLayoutMember pane) {
		// A one-element array serves as a mutable flag that the anonymous class's recursive method
		// can write.
		final boolean[] found = new boolean[1];
		new Object() {
			void search(final Object node) {
				if (node == view) {
					found[0] = true;
				} else if (!found[0]) {
					for (final Object child : children(node)) {
						search(child);
					}
				}
			}
		}.search(pane);
		return found[0];
	}

	/**
	 * element is the nearest enclosing element name, undefined at the top. inOption stays true for
	 * the whole subtree below an XOption, so every reference found there is tagged as coming from
	 * a filter option.
	 */
	private void walk(final Object node, final MiKey element, final boolean inOption, final McPaneReferences references, final MiJaxbMacroEnvironment macros) {
		if (node == null) {
			return;
		}
		final boolean option = inOption || node instanceof XOption;
		MiKey currentElement = element;
		final String name = stringProperty(node, "getName");
		// Only nodes whose class simple name contains "Field" have their source read. A field with
		// source "Amount" and no name becomes element "Amount" and records Amount as needed by
		// itself.
		final String source = node.getClass().getSimpleName().contains("Field") ? stringProperty(node, "getSource") : null;
		if (source != null) {
			currentElement = McKey.key(name == null ? source : name);
			references.add(McKey.key(source), currentElement, option, MeReferenceAnnotations.FROM_FIELD_ATTRIBUTE);
		} else if (name != null) {
			currentElement = McKey.key(name);
		}
		// getMethods lists public methods, inherited ones included, so an expression getter
		// declared on a superclass is found too.
		for (final Method getter : node.getClass().getMethods()) {
			if (EXPRESSION_ATTRIBUTES.contains(getter.getName()) && getter.getParameterCount() == 0 && getter.getReturnType() == String.class) {
				final String expression = (String) invoke(getter, node);
				if (expression != null) {
					// Each variable occurrence is added, so a variable used twice in one
					// expression gives two global entries but only one required-field entry.
					for (final MiKey variable : variables(expression)) {
						references.add(variable, currentElement, option, MeReferenceAnnotations.FROM_EXPRESSION);
					}
				}
			}
		}
		// Browser widget text is parsed as an expression, and so is each widget argument value
		// below.
		if (node instanceof XBrowser && ((XBrowser) node).getWidget() != null) {
			for (final MiKey variable : variables(((XBrowser) node).getWidget())) {
				references.add(variable, currentElement, option, MeReferenceAnnotations.FROM_EXPRESSION);
			}
		}
		if (node instanceof XBrowser && ((XBrowser) node).getWidgetElement() != null) {
			for (final XArgument argument : ((XBrowser) node).getWidgetElement().getArguments()) {
				for (final MiKey variable : variables(argument.getValue())) {
					references.add(variable, currentElement, option, MeReferenceAnnotations.FROM_EXPRESSION);
				}
			}
		}
		// A group with a ref is expanded from the macro environment and walked under the current
		// element and option state, so the macro's references count at this spot. A ref that
		// resolves back to this same node is not walked again.
		if (node instanceof XGroup && ((XGroup) node).getRef() != null) {
			final MiOpt<XGroup> group = macros.findFormGroup(McKey.key(((XGroup) node).getRef()));
			if (group.isDefined() && group.get() != node) {
				walk(group.get(), currentElement, option, references, macros);
			}
		}
		// Column refs expand the same way, from the table columns macros.
		if (node instanceof XColumns && ((XColumns) node).getRef() != null) {
			final MiOpt<XColumns> columns = macros.findTableColumns(McKey.key(((XColumns) node).getRef()));
			if (columns.isDefined() && columns.get() != node) {
				walk(columns.get(), currentElement, option, references, macros);
			}
		}
		// The referring node's own children are walked after any macro expansion.
		for (final Object child : children(node)) {
			walk(child, currentElement, option, references, macros);
		}
	}

	/**
	 * Parses the expression into a tree and collects variable names in traversal order, keeping
	 * duplicates.
	 */
	private static MiList<MiKey> variables(final String expression) {
		final MiList<MiKey> variables = McTypeSafe.createArrayList();
		McMdmlParserUtility.parseExpression(expression, McDataValue.class).getTree().accept(new McDefaultTraversingExpressionAstVoidVisitor() {
			@Override
			public void visitVariable(final McVariable variable) {
				variables.add(variable.getVariableName());
			}
		});
		return variables;
	}

	/**
	 * The MDML elements held by the node's properties.
	 */
	private static MiList<Object> children(final Object node) {
		final MiList<Object> children = McTypeSafe.createArrayList();
		// A getter counts only if it has no parameters, starts with "get" and is declared in a
		// class under the structure package.
		for (final Method getter : node.getClass().getMethods()) {
			if (getter.getParameterCount() != 0 || !getter.getName().startsWith("get")
				|| !getter.getDeclaringClass().getName().startsWith(STRUCTURE_PACKAGE)) {
				continue;
			}
			// A node-typed property gives one child when it is set. A List property gives those of
			// its items that are XNode; other items are skipped.
			if (XNode.class.isAssignableFrom(getter.getReturnType())) {
				final Object child = invoke(getter, node);
				if (child != null) {
					children.add(child);
				}
			} else if (List.class.isAssignableFrom(getter.getReturnType())) {
				for (final Object item : (List<?>) invoke(getter, node)) {
					if (item instanceof XNode) {
						children.add(item);
					}
				}
			}
		}
		return children;
	}

	/**
	 * Returns null when the class has no such public getter or the getter does not return String,
	 * so callers treat both like an unset attribute. A getter that throws is wrapped in an
	 * McError.
	 */
	private static String stringProperty(final Object node, final String getterName) {
		try {
			final Method getter = node.getClass().getMethod(getterName);
			return getter.getReturnType() == String.class ? (String) getter.invoke(node) : null;
		} catch (final NoSuchMethodException e) {
			return null;
		} catch (final IllegalAccessException | InvocationTargetException e) {
			throw McError.create("Cannot read " + getterName + " of " + node.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Wraps reflective failures in an McError that names the getter and the node class.
	 */
	private static Object invoke(final Method getter, final Object node) {
		try {
			return getter.invoke(node);
		} catch (final IllegalAccessException | InvocationTargetException e) {
			throw McError.create("Cannot read " + getter.getName() + " of " + node.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Pairs a key with the annotation set built in McPaneReferences.add.
	 */
	private static final class McAnnotatedReference implements MiAnnotatedReference {
		private final MiKey reference;
		private final Set<MeReferenceAnnotations> annotations;

		McAnnotatedReference(final MiKey reference, final Set<MeReferenceAnnotations> annotations) {
			this.reference = reference;
			this.annotations = annotations;
		}

		@Override
		public MiKey getReference() {
			return this.reference;
		}

		@Override
		public boolean hasAnnotation(final MeReferenceAnnotations annotation) {
			return this.annotations.contains(annotation);
		}

		@Override
		public String toString() {
			return this.reference + " " + this.annotations;
		}
	}

	private static final class McPaneReferences implements MiPaneReferences {
		/**
		 * Every add, in order, duplicates included.
		 */
		private final MiList<MiAnnotatedReference> references = McTypeSafe.createArrayList();
		/**
		 * Maps each element name to the distinct fields it needs; a set is created on the
		 * element's first add.
		 */
		private final MiMap<MiKey, MiSet<MiKey>> requiredFields = McTypeSafe.createHashMap();

		/**
		 * Annotations are the origin, plus FROM_FILTER_OPTION inside options, plus IS_DOTTED when
		 * the key contains a dot, as in "Parent.Name". References outside any named or field
		 * element reach only the global list.
		 */
		void add(final MiKey reference, final MiKey element, final boolean inOption, final MeReferenceAnnotations origin) {
			final Set<MeReferenceAnnotations> annotations = EnumSet.of(origin);
			if (inOption) {
				annotations.add(MeReferenceAnnotations.FROM_FILTER_OPTION);
			}
			if (reference.asString().indexOf('.') >= 0) {
				annotations.add(MeReferenceAnnotations.IS_DOTTED);
			}
			this.references.add(new McAnnotatedReference(reference, annotations));
			if (element.isDefined()) {
				MiSet<MiKey> fields = this.requiredFields.getElseTS(element, null);
				if (fields == null) {
					fields = McTypeSafe.createHashSet();
					this.requiredFields.put(element, fields);
				}
				fields.add(reference);
			}
		}

		@Override
		public MiRichIterable<MiAnnotatedReference> getGlobalReferences() {
			return McRichIterable.wrap(this.references);
		}

		@Override
		public MiSet<MiKey> getRequiredFields(final MiKey elementName) {
			// An unknown element gives an empty set rather than null.
			return this.requiredFields.getElseTS(elementName, McTypeSafe.<MiKey> emptySet());
		}
	}
}
