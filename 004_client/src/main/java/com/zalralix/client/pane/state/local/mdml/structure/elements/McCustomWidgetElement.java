/*
 * Builds a form element that shows a widget as one label block and one field block, both built
 * from the same XCustomElement. The constructor checks that a widget is present, derives the style
 * node from the widget's style, and resolves an optional data source through the layout context's
 * macro environment. Both block attributes get that data source. The label's title expression
 * becomes the element title, and doCreateElement adds both blocks and wires the label title.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McCustomWidgetFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDataSourceBase;
import jaxb.mdml.structure.XDataSourceCategory;
import jaxb.mdml.structure.XDataSourceSeries;

public final class McCustomWidgetElement extends McFormElement implements
		MiFormGroupMember.MiElement {
	private final MiBlock labelBlock;
	private final MiBlock fieldBlock;
	private final MiJaxbMacroEnvironment macroEnvironment;

	public McCustomWidgetElement(final XCustomElement xCustomElement,
			final MiOpt<MiRulerAttributes> parentRulerAttributes,
			final McMdmlStyleNode parentStyleNode,
			final MiLayoutContext layoutContext) {
		// Java evaluates arguments left to right, so requireWidgetElement's assertion runs before
		// the fourth argument dereferences getWidgetElement(). The wrap(...) argument passes the
		// element as a widget element to McElementAttributes.
		super(requireWidgetElement(xCustomElement), parentRulerAttributes, McElementAttributes.create(wrap(xCustomElement), layoutContext), McMdmlStyleNode.create(xCustomElement.getWidgetElement().getStyle(), xCustomElement.getWidgetElement().getStyleElement(), parentStyleNode));
		// Must be assigned before getDataSource, which looks up named data sources through this
		// environment.
		this.macroEnvironment = layoutContext.getMacroEnvironment();
		// The label and the field receive the same resolved data source, or none.
		final MiOpt<XDataSource> xDataSource = getDataSource(xCustomElement);
		final MiBlockAttributes labelAttrs = McBlockAttributes
				.create(wrap(xCustomElement), MeBlock.LABEL, getElementAttributes(),
						getMyStyleNode(), xDataSource);
		final MiBlockAttributes fieldAttrs = McBlockAttributes.create(
				wrap(xCustomElement), MeBlock.FIELD, getElementAttributes(),
				getMyStyleNode(), xDataSource);
		// The element title is taken from the label attributes' title expression.
		setTitleExpression(labelAttrs.getTitleExpression());

		this.fieldBlock = McCustomWidgetFieldBlock.createCustomWidgetFieldBlock(fieldAttrs);
		this.labelBlock = McLabelBlock.create(labelAttrs, getRulerAttributes().isFixedLabelSize().getElse(false));
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState,
			final MiEvaluationContext env) {
		// The field is added before the label but is the block chained as the next visible one;
		// the label only gets a title function.
		addBlock(this.fieldBlock, paneState, env);
		addBlock(this.labelBlock, paneState, env);
		defineAsNextVisibleBlock(fieldBlock);
		addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}

	/**
	 * Wrapper type that lets the element be passed to the widget-specific overloads of
	 * McElementAttributes.create and McBlockAttributes.create.
	 */
	public interface MiCustomWidgetElement {
		XCustomElement get();
	}

	private static XCustomElement requireWidgetElement(final XCustomElement xCustomElement) {
		McAssert.assertNotNull(xCustomElement.getWidgetElement(),
				"Widget-based <Element> tags must define an associated widget.");
		return xCustomElement;
	}

	private static MiCustomWidgetElement wrap(final XCustomElement xCustomElement) {
		return new MiCustomWidgetElement() {
			@Override
			public XCustomElement get() {
				return xCustomElement;
			}
		};
	}

	/**
	 * Resolution order: an inline data source with a ref must resolve through the macro
	 * environment or the assertion fails; an inline one without a ref is used as given. Otherwise
	 * a source attribute is tried first as a named data source and then as a single field; with
	 * neither, the result is none.
	 */
	private MiOpt<XDataSource> getDataSource(
			final XCustomElement xCustomElement) {
		final XDataSource xDataSource = xCustomElement.getDataSource();
		if (xDataSource != null) {
			if (xDataSource.getRef() != null) {
				final MiOpt<XDataSource> xDataSourceDefinition = getDataSourceDefinition(xDataSource
						.getRef());
				McAssert.assertDefined(xDataSourceDefinition,
						"Could not find referenced data source: "
								+ xDataSource.getRef());
				return xDataSourceDefinition;
			} else {
				return McOpt.opt(xDataSource);
			}
		} else {
			final String source = xCustomElement.getSource();
			if (source != null) {
				final MiOpt<XDataSource> xDataSourceDefinition = getDataSourceDefinition(source);
				if (xDataSourceDefinition.isDefined()) {
					return xDataSourceDefinition;
				} else { // No datasource found --> field source
					return McOpt.opt(createSingleFieldDataSource(source));
				}
			} else {
				return McOpt.none();
			}
		}

	}

	/**
	 * Wraps the plain source expression as the values of a single series, with legends of '' on
	 * both the base and the category.
	 */
	private XDataSource createSingleFieldDataSource(final String source) {
		return new XDataSource().withBase(
				new XDataSourceBase().withLegends("''").withCategory(
						new XDataSourceCategory().withLegends("''").withSeries(
								new XDataSourceSeries().withValues(source))));
	}

	/**
	 * Looks the name up as a key in the macro environment and returns an empty option when nothing
	 * matches, which getDataSource relies on for its field fallback.
	 */
	private MiOpt<XDataSource> getDataSourceDefinition(final String name) {
		return this.macroEnvironment.findDataSource(McKey.key(name));
	}
}
