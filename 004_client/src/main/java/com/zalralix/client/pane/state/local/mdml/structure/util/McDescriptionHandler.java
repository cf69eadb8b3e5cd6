/*
 * Resolves MDML description elements that may point at a named description held in the layout
 * context's macro environment. Each method looks up a key in the macro environment and, when a
 * definition is found, takes the result of copyTo(null) on it; the first two methods then lay the
 * invocation's own non-null attributes over that result. When the key is not defined, the local
 * element stays in effect. The two element-based methods throw when a key is given but no
 * definition exists, while the grid variant quietly yields none.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.parsers.mdml.grid.MiMdmlGridRow;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XTableDescription;

public class McDescriptionHandler {

	/**
	 * A null attribute on the invocation means it is not set locally, so the macro's value
	 * survives; for example, ref X plus title Y yields X's fields with only the title replaced by
	 * Y. Without a defined ref, the invocation object itself is returned unchanged.
	 */
	public static XDescription handleDescriptionRef(final XDescription localInvocation, final MiLayoutContext layoutContext) {
		final MiKey reference = McKey.key(localInvocation.getRef());
		if (reference.isDefined()) {
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			final MiOpt<XDescription> xDescriptionPtr = macros.findDescription(reference);
			if (xDescriptionPtr.isDefined()) {
				final XDescription copy = (XDescription)xDescriptionPtr.get().copyTo(null);
				if (localInvocation.getName() != null) {
					copy.withName(localInvocation.getName());
				}
				if (localInvocation.getOpen() != null) {
					copy.withOpen(localInvocation.getOpen());
				}
				if (localInvocation.getRulerElement() != null) {
					copy.withRulerElement(localInvocation.getRulerElement());
				}
				if (localInvocation.getSize() != null) {
					copy.withSize(localInvocation.getSize());
				}
				if (localInvocation.getAppearance() != null) {
					copy.withAppearance(localInvocation.getAppearance());
				}
				if (localInvocation.getTemplate() != null) {
					copy.withTemplate(localInvocation.getTemplate());
				}
				if (localInvocation.getArguments() != null) {
					copy.withArguments(localInvocation.getArguments());
				}
				if (localInvocation.getVisibility() != null) {
					copy.withVisibility(localInvocation.getVisibility());
				}
				if (localInvocation.getTitle() != null) {
					copy.withTitle(localInvocation.getTitle());
				}
				if (localInvocation.getStyle() != null) {
					copy.withStyle(localInvocation.getStyle());
				}
				if (localInvocation.getStyleElement() != null) {
					copy.withStyleElement(localInvocation.getStyleElement());
				}

				return copy;
			}
			else {
				// A ref that names no known description is a layout error, and the key is put in
				// the message so the faulty name can be found.
				throw McError.create("Invalid reference to a named <Description> element. Name: " + reference);
			}
		}
		else {
			return localInvocation;
		}
	}

	/**
	 * Converts a table description into a plain XDescription. Only name, size, template,
	 * arguments, visibility, title, style and style element can override the macro here; open,
	 * ruler element and appearance always come from the referenced definition.
	 */
	public static XDescription handleTableDescriptionRef(final XTableDescription localInvocation, final MiLayoutContext layoutContext) {
		final MiKey reference = McKey.key(localInvocation.getRef());
		if (reference.isDefined()) {
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			final MiOpt<XDescription> xDescriptionPtr = macros.findDescription(reference);
			if (xDescriptionPtr.isDefined()) {
				final XDescription copy = (XDescription)xDescriptionPtr.get().copyTo(null);
				if (localInvocation.getName() != null) {
					copy.withName(localInvocation.getName());
				}
				if (localInvocation.getSize() != null) {
					copy.withSize(localInvocation.getSize());
				}
				if (localInvocation.getTemplate() != null) {
					copy.withTemplate(localInvocation.getTemplate());
				}
				if (localInvocation.getArguments() != null) {
					copy.withArguments(localInvocation.getArguments());
				}
				if (localInvocation.getVisibility() != null) {
					copy.withVisibility(localInvocation.getVisibility());
				}
				if (localInvocation.getTitle() != null) {
					copy.withTitle(localInvocation.getTitle());
				}
				if (localInvocation.getStyle() != null) {
					copy.withStyle(localInvocation.getStyle());
				}
				if (localInvocation.getStyleElement() != null) {
					copy.withStyleElement(localInvocation.getStyleElement());
				}

				return copy;
			}
			else {
				throw McError.create("Invalid reference to a named <Description> element. Name: " + reference);
			}
		}
		else {
			// Without a ref, a fresh XDescription is filled from the same eight table attributes,
			// null values included, so unset fields stay null.
			return new XDescription()
					.withTemplate(localInvocation.getTemplate())
					.withArguments(localInvocation.getArguments())
					.withStyle(localInvocation.getStyle())
					.withStyleElement(localInvocation.getStyleElement())
					.withTitle(localInvocation.getTitle())
					.withName(localInvocation.getName())
					.withSize(localInvocation.getSize())
					.withVisibility(localInvocation.getVisibility());
		}
	}

	/**
	 * Uses the cell's field name as the macro key. A missing field name or an unknown name gives
	 * none rather than an error, and no local attributes are laid over the copy.
	 */
	public static MiOpt<XDescription> handleGridDescriptionRef(final MiMdmlGridRow.MiCell cellDescription, final MiLayoutContext layoutContext) {
		final MiKey reference = cellDescription.getFieldName();
		if (cellDescription.getFieldName().isDefined()) {
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			final MiOpt<XDescription> xDescriptionPtr = macros.findDescription(reference);
			if (xDescriptionPtr.isDefined()) {
				final XDescription copy = (XDescription)xDescriptionPtr.get().copyTo(null);
				return McOpt.opt(copy);
			}
		}
		return McOpt.none();
	}
}
