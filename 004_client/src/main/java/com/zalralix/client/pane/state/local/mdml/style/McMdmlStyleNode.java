/*
 * Turns the style XML elements of an MDML model into a tree of style nodes and resolves the final
 * widget style for a given context at render time. Each node stores one parsed style per widget
 * context, an optional boolean condition, optional invocations of named styles, a parent link, and
 * optional positional children taken from a list of references. Construction parses everything up
 * front and merges any single referenced style into the node, and the node's static flag is
 * computed last. resolveStyle then collects the chain of nodes whose conditions hold, from the
 * root down to this node, and layers their per-context styles into one builder. Switch styles are
 * applied at the end.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.api.parsers.mdml.style.MiMdmlStyleInvocation;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McGeneralSyntaxBranch;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McSpellingStyle;
import com.zalralix.ui.style.McStyle;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiSpellingStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiPredicate;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.util.McStyleManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import jaxb.mdml.structure.XAmountStyle;
import jaxb.mdml.structure.XBaseStyle;
import jaxb.mdml.structure.XBooleanStyle;
import jaxb.mdml.structure.XCalendarStyle;
import jaxb.mdml.structure.XChartStyle;
import jaxb.mdml.structure.XDateStyle;
import jaxb.mdml.structure.XGridLabelStyle;
import jaxb.mdml.structure.XGroupStyle;
import jaxb.mdml.structure.XIntegerStyle;
import jaxb.mdml.structure.XLabelStyle;
import jaxb.mdml.structure.XLinkStyle;
import jaxb.mdml.structure.XMultilineStyle;
import jaxb.mdml.structure.XPalette;
import jaxb.mdml.structure.XPaletteDefinition;
import jaxb.mdml.structure.XPaletteUse;
import jaxb.mdml.structure.XPopupStyle;
import jaxb.mdml.structure.XRealStyle;
import jaxb.mdml.structure.XSeparatorStyle;
import jaxb.mdml.structure.XStringStyle;
import jaxb.mdml.structure.XStyle;
import jaxb.mdml.structure.XStyleDefinition;
import jaxb.mdml.structure.XSwitchStyle;
import jaxb.mdml.structure.XTableStyle;
import jaxb.mdml.structure.XTimeStyle;
import jaxb.mdml.structure.XTotalStyle;
import jaxb.mdml.structure.XVisitorImpl;
import jaxb.mdml.structure.XeAnchorType;
import jaxb.mdml.structure.XeJustificationType;
import jaxb.mdml.structure.XeRowHeightMode;
import jaxb.mdml.structure.XeSizeType;
import jaxb.mdml.structure.XeSpelling;
import jaxb.mdml.structure.XeSwitchType;
import jaxb.mdml.structure.XiVisitable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A node is either a top-level root, a named definition, an anonymous node built from a style
 * attribute and element, or a node derived from another one under a new parent.
 */
public final class McMdmlStyleNode implements MiMdmlStyleNode {

	/**
	 * Inner, not static, so that palette and style references can be resolved through the
	 * enclosing node's scope and lookup methods while the style is being parsed.
	 */
	private final class McContextStyle {
		private final MiStyle style;
		private final MiOpt<MiExpression<McStringDataValue>> spelling;

		/**
		 * Holds an already built style and a spelling expression unchanged; apply uses it to
		 * produce merged copies.
		 */
		private McContextStyle(final MiStyle style, final MiOpt<MiExpression<McStringDataValue>> spelling) {
			this.style = style;
			this.spelling = spelling;
		}

		/**
		 * Each attribute that is null leaves the builder untouched, so only attributes present in
		 * the XML are set. The value "standard" calls the matching setStandard method rather than
		 * setting a concrete value. The final spelling field is assigned on every branch below,
		 * which Java requires.
		 */
		private McContextStyle(final XBaseStyle xStyle) {
			final McStyle.McBuilder styleBuilder = McStyle.McBuilder.newInstance();
			if(xStyle.getSize() != null) {
				applySizeHint(xStyle.getSize(), styleBuilder);
			}
			if(xStyle.getAnchor() != null) {
				applyAnchoring(xStyle.getAnchor(), styleBuilder);
			}
			if(xStyle.getForegroundColor() != null) {
				// Colour rule, repeated for the link, hover, background and chart grid-line
				// colours: "standard" resets the colour, otherwise an RGB parse is tried first,
				// and only if that yields nothing is the text taken as a colour name.
				final MiKey colorString = McKey.key(xStyle.getForegroundColor());
				if(colorString.equalsTS(STANDARD)) {
					styleBuilder.setStandardForegroundColor();
				} else {
					final MiOpt<McColor> color = McColor.parseRgbColor(colorString);
					if(color.isDefined()) {
						styleBuilder.foregroundColor(color.get());
					} else {
						styleBuilder.foregroundColor(McColor.namedColor(colorString));
					}
				}
			}
			if(xStyle.getLinkForegroundColor() != null) {
				final MiKey colorString = McKey.key(xStyle.getLinkForegroundColor());
				if(colorString.equalsTS(STANDARD)) {
					styleBuilder.setStandardLinkForegroundColor();
				} else {
					final MiOpt<McColor> color = McColor.parseRgbColor(colorString);
					if(color.isDefined()) {
						styleBuilder.linkForegroundColor(color.get());
					} else {
						styleBuilder.linkForegroundColor(McColor.namedColor(colorString));
					}
				}
			}
			if(xStyle.getLinkHoverForegroundColor() != null) {
				final MiKey colorString = McKey.key(xStyle.getLinkHoverForegroundColor());
				if(colorString.equalsTS(STANDARD)) {
					styleBuilder.setStandardLinkHoverForegroundColor();
				} else {
					final MiOpt<McColor> color = McColor.parseRgbColor(colorString);
					if(color.isDefined()) {
						styleBuilder.linkHoverForegroundColor(color.get());
					} else {
						styleBuilder.linkHoverForegroundColor(McColor.namedColor(colorString));
					}
				}
			}
			if(xStyle.getBackgroundColor() != null) {
				final MiKey colorString = McKey.key(xStyle.getBackgroundColor());
				if(colorString.equalsTS(STANDARD)) {
					styleBuilder.setStandardBackgroundColor();
				} else {
					final MiOpt<McColor> color = McColor.parseRgbColor(colorString);
					if(color.isDefined()) {
						styleBuilder.backgroundColor(color.get());
					} else {
						styleBuilder.backgroundColor(McColor.namedColor(colorString));
					}
				}
			}
			if(xStyle.getFontName() != null) {
				final String fontName = xStyle.getFontName();
				if(STANDARD.isLike(fontName)) {
					styleBuilder.setStandardFontName();
				} else {
					styleBuilder.fontName(xStyle.getFontName());
				}
			}
			if(xStyle.getFontSize() != null) {
				applyFontSize(xStyle.getFontSize(), styleBuilder);
			}
			if(xStyle.getBold() != null) {
				// Bold, italic, underline, link underline, hover underline and zero suppression
				// accept the key "standard" or, through parseBoolean, exactly "true" or "false";
				// any other value throws during construction.
				final MiKey boldSpec = McKey.key(xStyle.getBold());
				if(STANDARD.equalsTS(boldSpec)) {
					styleBuilder.setStandardBold();
				} else {
					styleBuilder.setBold(parseBoolean(boldSpec));
				}
			}
			if(xStyle.getItalic() != null) {
				final MiKey italicSpec = McKey.key(xStyle.getItalic());
				if(STANDARD.equalsTS(italicSpec)) {
					styleBuilder.setStandardItalic();
				} else {
					styleBuilder.setItalic(parseBoolean(italicSpec));
				}
			}
			if(xStyle.getUnderline() != null) {
				final MiKey underlineSpec = McKey.key(xStyle.getUnderline());
				if(STANDARD.equalsTS(underlineSpec)) {
					styleBuilder.setStandardUnderline();
				} else {
					styleBuilder.setUnderline(parseBoolean(underlineSpec));
				}
			}
			if(xStyle.getLinkUnderline() != null) {
				final MiKey linkUnderlineSpec = McKey.key(xStyle.getLinkUnderline());
				if(STANDARD.equalsTS(linkUnderlineSpec)) {
					styleBuilder.setStandardLinkUnderline();
				} else {
					styleBuilder.setLinkUnderline(parseBoolean(linkUnderlineSpec));
				}
			}
			if(xStyle.getLinkHoverUnderline() != null) {
				final MiKey linkUnderlineOnHoverSpec = McKey.key(xStyle.getLinkHoverUnderline());
				if(STANDARD.equalsTS(linkUnderlineOnHoverSpec)) {
					styleBuilder.setStandardLinkHoverUnderline();
				} else {
					styleBuilder.setLinkHoverUnderline(parseBoolean(linkUnderlineOnHoverSpec));
				}
			}
			// The spelling value is matched against the XeSpelling keywords ignoring case. Only
			// "standard" clears the expression. Every other value becomes an expression that is
			// evaluated later in resolveSpellingStyle.
			if(xStyle.getSpelling() != null) {
				final String xSpelling = xStyle.getSpelling();
				if(XeSpelling.STANDARD.value().equalsIgnoreCase(xSpelling)) {
					styleBuilder.setStandardSpelling();
					spelling = McOpt.none();
				} else {
						// The keywords are wrapped in single quotes so that they parse as string
						// literals. For example, "automatic" becomes the expression 'automatic'.
						// Any other text, such as an expression or a locale string, is parsed as
						// written.
						final boolean isKeyword = XeSpelling.AUTOMATIC.value().equalsIgnoreCase(xSpelling) || XeSpelling.NONE.value().equalsIgnoreCase(xSpelling);
						spelling = McOpt.opt(parseStringExpression(isKeyword ? "'" + xSpelling + "'" : xSpelling));
				}
			} else {
				spelling = McOpt.none();
			}
			if(xStyle.getJustify() != null) {
				applyJustification(xStyle.getJustify(), styleBuilder);
			}
			if(xStyle.getZeroSuppression() != null) {
				final MiKey zeroSuppressionValue = McKey.key(xStyle.getZeroSuppression());
				if(STANDARD.equalsTS(zeroSuppressionValue)) {
					styleBuilder.setStandardZeroSuppression();
				} else {
					styleBuilder.setZeroSuppression(parseBoolean(zeroSuppressionValue));
				}
			}
			if(xStyle.getHeight() != null) {
				// Both heights must be positive integers unless the value is "standard";
				// parsePositiveInteger rejects 0 and negative values.
				final MiKey heightValue = McKey.key(xStyle.getHeight());
				if(STANDARD.equalsTS(heightValue)) {
					styleBuilder.setStandardMultilineRowHeight();
				} else {
					styleBuilder.setMultilineRowHeight(parsePositiveInteger(heightValue));
				}
			}
			if(xStyle.getRowHeight() != null) {
				final MiKey rowHeightValue = McKey.key(xStyle.getRowHeight());
				if(STANDARD.equalsTS(rowHeightValue)) {
					styleBuilder.setStandardTableRowHeight();
				} else {
					styleBuilder.tableRowHeight(parsePositiveInteger(rowHeightValue));
				}
			}
			if(xStyle.getRowHeightMode() != null) {
				applyTableRowHeightMode(xStyle.getRowHeightMode(), styleBuilder);
			}
			// Chart attributes exist only on chart style elements, so they are applied only when
			// the parsed element is an XChartStyle.
			if(xStyle instanceof XChartStyle) {
				final XChartStyle xChartStyle = (XChartStyle)xStyle;
				applyChartStyle(styleBuilder, xChartStyle);
			}
			style = styleBuilder.build();
		}

		/**
		 * Orientation, text orientation and the label, legend and grid-line flags are set on every
		 * call, whether or not the element gives them, unlike the null-guarded attributes above.
		 * The palette is resolved last and applied only if one is named or given inline.
		 */
		private void applyChartStyle(final McStyle.McBuilder styleBuilder, final XChartStyle xChartStyle) {
			styleBuilder
					.setChartOrientation(McAttributeUtils.resolveOrientation(xChartStyle.getChartOrientation()))
					.setTextOrientation(McAttributeUtils.resolveTextOrientation(xChartStyle.getTextOrientation()))
					.setShowLabels(xChartStyle.isShowLabels())
					.setShowLegend(xChartStyle.isShowLegend())
					.setShowGridLines(xChartStyle.isShowGridLines());
			if(xChartStyle.getGridLinesColor() != null) {
				final MiKey colorString = McKey.key(xChartStyle.getGridLinesColor());
				if(colorString.equalsTS(STANDARD)) {
					styleBuilder.setStandardGridLinesColor();
				} else {
					final MiOpt<McColor> color = McColor.parseRgbColor(colorString);
					if(color.isDefined()) {
						styleBuilder.setGridLinesColor(color.get());
					} else {
						styleBuilder.setGridLinesColor(McColor.namedColor(colorString));
					}
				}
			}
			final String paletteName = xChartStyle.getPalette();
			final XPaletteUse xPaletteUse = xChartStyle.getPaletteElement();
			final XPalette xPalette = resolvePalette(xPaletteUse, paletteName);
			if(xPalette != null) {
				applyPalette(styleBuilder, xPalette);
			}
		}

		/**
		 * A parse error is logged and then rethrown as McError, so a malformed spelling expression
		 * aborts construction of the whole style node.
		 */
		private MiExpression<McStringDataValue> parseStringExpression(final String xSpelling) {
			try {
				return McExpressionParser.parser(xSpelling, McStringDataValue.class).parse();
			} catch(final McParserException e) {
				if(logger.isErrorEnabled()) {
					logger.error("Unable to parse expression: " + xSpelling, e);
				}
				throw McError.create("Unable to parse expression: " + xSpelling, e);
			}
		}

		/**
		 * Matching goes through equalsTS on keys built from the attribute text. Anything other
		 * than the TRUE or FALSE key throws with the offending value in the message.
		 */
		private boolean parseBoolean(final MiKey boolSpec) {
			if(boolSpec.equalsTS(TRUE)) {
				return true;
			} else if(boolSpec.equalsTS(FALSE)) {
				return false;
			}
			throw McError.create("Illegal boolean attribute: '" + boolSpec.asString() + "'");
		}

		/**
		 * Non-numeric text makes Integer.valueOf throw NumberFormatException rather than McError.
		 * For example, "0" parses but fails the > 0 check and throws McError, while "3" returns 3.
		 */
		private Integer parsePositiveInteger(final MiKey integerVal) {
			final Integer value = Integer.valueOf(integerVal.asString());
			if(value.intValue() > 0) {
				return value;
			}
			throw McError.create("Illegal integer attribute: '" + integerVal.asString() + "'");
		}

		/**
		 * Maps the XML size enum one-to-one onto the size hint. There is no default branch, so an
		 * unlisted constant leaves the builder unchanged; the same holds for the other enum
		 * switches below.
		 */
		private void applySizeHint(final XeSizeType xSize, final McStyle.McBuilder styleBuilder) {
			switch(xSize) {
				case STANDARD:
					styleBuilder.setStandardSizeHint();
					break;
				case TINY:
					styleBuilder.sizeHint(MeSizeHint.TINY);
					break;
				case SMALL:
					styleBuilder.sizeHint(MeSizeHint.SMALL);
					break;
				case MEDIUM:
					styleBuilder.sizeHint(MeSizeHint.MEDIUM);
					break;
				case LARGE:
					styleBuilder.sizeHint(MeSizeHint.LARGE);
					break;
				case HUGE:
					styleBuilder.sizeHint(MeSizeHint.HUGE);
					break;
				case VAST:
					styleBuilder.sizeHint(MeSizeHint.VAST);
			}
		}

		/**
		 * Font sizes are symbolic. Each one is turned into a concrete height taken from the
		 * current theme when the style is parsed, not when it is rendered.
		 */
		private void applyFontSize(final XeSizeType xFontSize, final McStyle.McBuilder styleBuilder) {
			switch(xFontSize) {
				case STANDARD:
					styleBuilder.setStandardFontHeight();
					break;
				case TINY:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.TINY));
					break;
				case SMALL:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.SMALL));
					break;
				case MEDIUM:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.MEDIUM));
					break;
				case LARGE:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.LARGE));
					break;
				case HUGE:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.HUGE));
					break;
				case VAST:
					styleBuilder.fontHeight(resolveFontHeight(MeSizeHint.VAST));
			}
		}

		/**
		 * Reads the theme from the McStyleManager singleton, so the result depends on the theme
		 * that is active at construction time.
		 */
		private Integer resolveFontHeight(final MeSizeHint sizeHint) {
			return McStyleManager.getInstance().getTheme().getFontHeightBySizeHint(sizeHint);
		}

		/**
		 * The XML value BOTH corresponds to FILL anchoring; the other values map by name.
		 */
		private void applyAnchoring(final XeAnchorType xAnchor, final McStyle.McBuilder styleBuilder) {
			switch(xAnchor) {
				case STANDARD:
					styleBuilder.setStandardAnchoring();
					break;
				case LEFT:
					styleBuilder.anchoringStrategy(MeAnchoringStrategy.LEFT);
					break;
				case RIGHT:
					styleBuilder.anchoringStrategy(MeAnchoringStrategy.RIGHT);
					break;
				case CENTER:
					styleBuilder.anchoringStrategy(MeAnchoringStrategy.CENTER);
					break;
				case BOTH:
					styleBuilder.anchoringStrategy(MeAnchoringStrategy.FILL);
			}
		}

		private void applyJustification(final XeJustificationType xJustify, final McStyle.McBuilder styleBuilder) {
			switch(xJustify) {
				case STANDARD:
					styleBuilder.setStandardJustify();
					break;
				case LEFT:
					styleBuilder.setJustify(MeTextJustification.LEFT);
					break;
				case RIGHT:
					styleBuilder.setJustify(MeTextJustification.RIGHT);
					break;
				case CENTER:
					styleBuilder.setJustify(MeTextJustification.CENTER);
			}
		}

		/**
		 * Copies the XML row-height mode onto the table row-height mode of the same name, or
		 * resets it for "standard".
		 */
		private void applyTableRowHeightMode(final XeRowHeightMode xRowHeightMode, final McStyle.McBuilder styleBuilder) {
			switch(xRowHeightMode) {
				case STANDARD:
					styleBuilder.setStandardTableRowHeightMode();
					break;
				case SINGLE_LINE:
					styleBuilder.tableRowHeightMode(MeTableRowHeightMode.SINGLE_LINE);
					break;
				case FIT_TO_CONTENTS:
					styleBuilder.tableRowHeightMode(MeTableRowHeightMode.FIT_TO_CONTENTS);
					break;
				case ALL_MULTILINE:
					styleBuilder.tableRowHeightMode(MeTableRowHeightMode.ALL_MULTILINE);
					break;
				case SELECTED_MULTILINE:
					styleBuilder.tableRowHeightMode(MeTableRowHeightMode.SELECTED_MULTILINE);
			}
		}

		/**
		 * Entries from the palette's semicolon-separated style attribute are added first, in
		 * order, and inline style elements follow. An inline entry contributes only its style, so
		 * any spelling on it is dropped.
		 */
		private void applyPalette(final McStyle.McBuilder styleBuilder, final XPalette xPalette) {
			if(xPalette != null) {
				final McWidgetStylePalette palette = new McWidgetStylePalette();
				if(xPalette.getStyle() != null) {
					final String styles = xPalette.getStyle();
					// Passing a limit of -1 to split keeps trailing empty entries, so "a;b;" gives
					// three entries. Each entry is looked up without trimming.
					for(final String styleRef : styles.split(LIST_SEPARATOR, LIMIT)) {
						final MiStyle entryStyle = parsePaletteStyleRef(styleRef);
						palette.add(entryStyle);
					}
				}
				for(final XStyle xEntryStyle : xPalette.getStyleElement()) {
					final MiStyle entryStyle = parsePaletteEntry(xEntryStyle);
					palette.add(entryStyle);
				}
				styleBuilder.setPalette(palette);
			}
		}

		/**
		 * A palette name in the attribute takes precedence over a palette element. An element that
		 * carries a ref is looked up by name, and an element without one is used directly as the
		 * palette. If neither is given the result is null and no palette is applied.
		 */
		private XPalette resolvePalette(final XPaletteUse xPaletteUse, final String paletteName) {
			if(paletteName != null) {
				return getPaletteDefine(paletteName);
			} else if(xPaletteUse != null) {
				if(xPaletteUse.getRef() != null) {
					return getPaletteDefine(xPaletteUse.getRef());
				} else {
					return xPaletteUse;
				}
			} else {
				return null;
			}
		}

		/**
		 * Named palettes come from the macro environment of this node's style scope. An unknown
		 * name throws instead of returning null.
		 */
		private XPaletteDefinition getPaletteDefine(final String paletteName) {
			final MiJaxbMacroEnvironment macroEnv = styleScope.getMacroEnvironment();
			final MiOpt<XPaletteDefinition> xPaletteDefinition = macroEnv.findStylePalette(McKey.key(paletteName));
			if(xPaletteDefinition.isNone()) {
				throw McError.create("Cannot resolve reference to palette :" + paletteName);
			}
			return xPaletteDefinition.get();
		}

		/**
		 * An entry either refers to another style by name or is parsed inline as a full context
		 * style.
		 */
		private MiStyle parsePaletteEntry(final XStyle xEntryStyle) {
			if(xEntryStyle.getRef() != null) {
				return parsePaletteStyleRef(xEntryStyle.getRef());
			} else {
				return new McContextStyle(xEntryStyle).style;
			}
		}

		/**
		 * A referenced palette entry takes only the FIELD-context style of the named node; its
		 * other contexts and its condition are not used.
		 */
		private MiStyle parsePaletteStyleRef(final String styleRef) {
			final MiKey refKey = McKey.key(styleRef);
			final McMdmlStyleNode refStyle = findStyleRef(refKey);
			return refStyle.contextStyles.getTS(MeContext.FIELD).style;
		}

		/**
		 * A spelling expression that evaluates to nothing, or a context for which spelling has no
		 * meaning, leaves the parsed style as it is. Otherwise a copy of the style carries the
		 * resolved spelling.
		 */
		private MiStyle resolveStyle(final MeContext context, final MiEvaluationContext env) {
			if(spelling.isDefined()) {
				final MiOpt<MiSpellingStyle> spellingStyle = resolveSpellingStyle(context, env);
				if(spellingStyle.isDefined()) {
					return McStyle.McBuilder.of(style).setSpelling(spellingStyle.get()).build();
				}
			}
			return style;
		}

		/**
		 * Both loops run at most once, over an optional expression and its optional result. "none"
		 * disables spell checking in every context. Only string and multiline string fields
		 * interpret the other values.
		 */
		private MiOpt<MiSpellingStyle> resolveSpellingStyle(final MeContext context, final MiEvaluationContext env) {
			for(final MiExpression<McStringDataValue> spellingExpr : spelling) {
				for(final McStringDataValue res : spellingExpr.evalOpt(env)) {
					if(XeSpelling.NONE.value().equalsIgnoreCase(res.stringValue())) {
						return McOpt.opt(McSpellingStyle.noSpellCheck());
					}
					switch(context) {
						case STRING_FIELD:
							return handleStringFieldSpelling(res);
						case MULTILINE_STRING_FIELD:
							return handleMultilineStringFieldSpelling(res);
						default:
							return McOpt.none();
					}
				}
			}
			return McOpt.none();
		}

		/**
		 * For single-line string fields "standard" means no spell check. Other text is read as a
		 * locale, and if the locale cannot be recognised, spell checking is turned off.
		 */
		private MiOpt<MiSpellingStyle> handleStringFieldSpelling(final McStringDataValue res) {
			if(XeSpelling.AUTOMATIC.value().equalsIgnoreCase(res.stringValue())) {
				return McOpt.opt(McSpellingStyle.autoSpellCheck());
			} else if(XeSpelling.STANDARD.value().equalsIgnoreCase(res.stringValue())) {
				return McOpt.opt(McSpellingStyle.noSpellCheck());
			}
			final Locale locale = McLocaleUtil.stringToLocale(res.stringValue());
			if(McLocaleUtil.UNDEFINED_LOCALE.equals(locale)) {
				return McOpt.opt(McSpellingStyle.noSpellCheck());
			}
			return McOpt.opt(McSpellingStyle.spellCheck(locale));
		}

		/**
		 * Differs from the single-line case in one respect: here "standard" turns on automatic
		 * spell checking instead of disabling it.
		 */
		private MiOpt<MiSpellingStyle> handleMultilineStringFieldSpelling(final McStringDataValue res) {
			if(XeSpelling.AUTOMATIC.value().equalsIgnoreCase(res.stringValue())) {
				return McOpt.opt(McSpellingStyle.autoSpellCheck());
			} else if(XeSpelling.STANDARD.value().equalsIgnoreCase(res.stringValue())) {
				return McOpt.opt(McSpellingStyle.autoSpellCheck());
			}
			final Locale locale = McLocaleUtil.stringToLocale(res.stringValue());
			if(McLocaleUtil.UNDEFINED_LOCALE.equals(locale)) {
				return McOpt.opt(McSpellingStyle.noSpellCheck());
			}
			return McOpt.opt(McSpellingStyle.spellCheck(locale));
		}

		/**
		 * Builds from this style and applies the argument's style on top of it, so the argument's
		 * attributes are layered over this one. The argument's spelling expression is kept.
		 */
		public McContextStyle apply(final McContextStyle contextStyle) {
			final McStyle.McBuilder builder = McStyle.McBuilder.of(style);
			builder.apply(contextStyle.style);
			return new McContextStyle(builder.build(), contextStyle.spelling);
		}

		@Override
		public String toString() {
			return "McContextStyle [spelling=" + spelling + ", style=" + style + "]";
		}
	}

	/**
	 * The root has no parent, condition or invocations and is static; computeHierarchy assumes a
	 * root like this ends every chain.
	 */
	public static McMdmlStyleNode createTopLevelStyle(final MiMdmlStyleScope rootScope) {
		return new McMdmlStyleNode(rootScope);
	}

	/**
	 * Named definitions are the nodes that findStyleRef and invocations resolve by name through a
	 * style scope.
	 */
	public static McMdmlStyleNode createDefinition(final XStyleDefinition xStyleDefinition, final MiMdmlStyleScope styleScope) {
		if(xStyleDefinition == null) {
			throw McError.create("Cannot create an undefined style definition");
		}
		return new McMdmlStyleNode(xStyleDefinition, styleScope);
	}

	/**
	 * When there is no style attribute, no style element and the scope object is the same, the
	 * parent node itself is returned, so no empty node is created for every element without a
	 * style.
	 */
	public static McMdmlStyleNode createWithScope(final String xStyleAttribute, final XStyle xStyle, final McMdmlStyleNode parentStyleNode, final MiMdmlStyleScope styleScope) {
		if(parentStyleNode == null) {
			throw McError.create("Parent node cannot be null");
		}
		if(isStyleAttributeNullOrEmpty(xStyleAttribute) && (xStyle == null) && canReuseStyleScope(parentStyleNode.styleScope, styleScope)) {
			return parentStyleNode;
		}
		return new McMdmlStyleNode(xStyleAttribute, xStyle, parentStyleNode, styleScope);
	}

	private static boolean isStyleAttributeNullOrEmpty(final String xStyleAttribute) {
		if(xStyleAttribute == null || xStyleAttribute.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares by identity, not with equals, so an equal but distinct scope still produces a new
	 * node.
	 */
	private static boolean canReuseStyleScope(final MiMdmlStyleScope parentScope, final MiMdmlStyleScope childScope) {
		if(parentScope == childScope) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the parent's own scope, so with an empty attribute and no element the parent is always
	 * returned.
	 */
	public static McMdmlStyleNode create(final String xStyleAttribute, final XStyle xStyle, final McMdmlStyleNode parentStyleNode) {
		if(parentStyleNode == null) {
			throw McError.create("Parent node cannot be null");
		}
		return createWithScope(xStyleAttribute, xStyle, parentStyleNode, parentStyleNode.styleScope);
	}

	/**
	 * Re-parents an existing node. See the matching constructor for how the condition and the
	 * static flag are combined.
	 */
	public static McMdmlStyleNode derive(final McMdmlStyleNode originalStyleNode, final McMdmlStyleNode parentStyleNode) {
		return new McMdmlStyleNode(originalStyleNode, parentStyleNode);
	}

	private static final Logger logger = LoggerFactory.getLogger(McMdmlStyleNode.class);
	private final MiKey styleName;
	/**
	 * The parent link is followed by resolveChildren and computePathToRoot. It is none only for
	 * the root and for named definitions.
	 */
	private final MiOpt<McMdmlStyleNode> parentStyleNodePtr;
	private final MiMdmlStyleScope styleScope;
	/**
	 * One slot per entry of a multi-entry ref list, in order. An empty slot keeps the positions
	 * aligned when a key is undefined.
	 */
	private final MiList<MiOpt<McMdmlStyleNode>> children = McTypeSafe.createArrayList();
	/**
	 * Not final, because parseListStyleRef sets it on a freshly created node after construction.
	 */
	private MiOpt<McMdmlStyleInvocations> invocationsPtr;
	private MiOpt<MiExpression<McBooleanDataValue>> conditionPtr = McOpt.none();
	private final boolean isStaticNode;
	/**
	 * One parsed style per widget context. FIELD is always filled from the base element, and the
	 * other keys only when matching child elements exist.
	 */
	private final MiMap<MeContext, McContextStyle> contextStyles = McTypeSafe.createEnumMap(MeContext.class);
	/**
	 * Holds at most one node per switch type. Only the calendar type is ever added here.
	 */
	private final MiMap<MeSwitchStyle, MiSwitchStyleNode> switchStyleNodes = McTypeSafe.createEnumMap(MeSwitchStyle.class);

	/**
	 * Keys compared through equalsTS against keys built from attribute values.
	 */
	private static final MiKey STANDARD = McKey.key("standard");
	private static final MiKey TRUE = McKey.key("true");
	private static final MiKey FALSE = McKey.key("false");
	private static final String LIST_SEPARATOR = ";";
	/**
	 * A negative limit makes String.split keep trailing empty strings, so the number of list
	 * entries matches the number of separators plus one.
	 */
	private static final int LIMIT = -1;

	private McMdmlStyleNode(final MiMdmlStyleScope styleScope) {
		McAssert.assertNotNull(styleScope, "styleScope must not be null");
		this.styleName = McKey.undefined();
		this.invocationsPtr = McOpt.none();
		this.parentStyleNodePtr = McOpt.none();
		this.conditionPtr = McOpt.none();
		this.styleScope = styleScope;
		this.isStaticNode = true;
	}

	/**
	 * Copies the original's invocations, context styles and switch styles but takes its scope from
	 * the new parent. The condition becomes the AND of both conditions, and the node is static
	 * only if both are static.
	 */
	private McMdmlStyleNode(final McMdmlStyleNode originalStyleNode, final McMdmlStyleNode parentStyleNode) {
		this.styleName = McKey.undefined();
		this.invocationsPtr = originalStyleNode.invocationsPtr;
		this.parentStyleNodePtr = McOpt.opt(parentStyleNode);
		this.contextStyles.putAll(originalStyleNode.contextStyles);
		this.conditionPtr = andWith(parentStyleNode.conditionPtr, originalStyleNode.conditionPtr);
		this.styleScope = parentStyleNode.getStyleScope();
		this.switchStyleNodes.putAll(originalStyleNode.switchStyleNodes);
		this.isStaticNode = parentStyleNode.isStaticNode && originalStyleNode.isStaticNode;
	}

	/**
	 * If both are defined, the result is their conjunction; if only one is, that one is returned
	 * unchanged; if neither is, the result is none.
	 */
	private MiOpt<MiExpression<McBooleanDataValue>> andWith(final MiOpt<MiExpression<McBooleanDataValue>> one, final MiOpt<MiExpression<McBooleanDataValue>> two) {
		if(one.isDefined() && two.isDefined()) {
			final MiExpression<McBooleanDataValue> conjunction = McExpressionUtil.and(one.get(), two.get());
			return McOpt.opt(conjunction);
		} else if(one.isDefined()) {
			return one;
		} else if(two.isDefined()) {
			return two;
		}
		return McOpt.none();
	}

	/**
	 * The order matters. Context styles are parsed before the reference merge, so that the node's
	 * own attributes can be layered over the referenced ones. The condition is parsed before list
	 * references are derived, so that the derived children combine it. The static flag is computed
	 * last, once the condition and invocations are known.
	 */
	private McMdmlStyleNode(final String xStyleAttribute, final XStyle xStyle, final McMdmlStyleNode parentStyleNode, final MiMdmlStyleScope styleScope) {
		McAssert.assertNotNull(styleScope, "styleScope must not be null");
		this.styleName = McKey.undefined(); // A node created with an xStyle cannot
												// have a name....
		parentStyleNodePtr = McOpt.opt(parentStyleNode);
		this.styleScope = styleScope;
		// The style attribute becomes the invocation list that resolveInvocationList searches at
		// render time.
		invocationsPtr = McMdmlStyleInvocations.parseStyleAttribute(xStyleAttribute);
		if(xStyle != null) {
			addContextStyles(xStyle);
			if(xStyle.getCondition() != null) {
				conditionPtr = McOpt.opt(parseCondition(xStyle.getCondition(), McTypeSafe.emptyList()));
			}
			// A ref holding a single name is merged into this node. Any other count, including
			// "a;" which splits into two entries, creates one positional child per entry.
			if(xStyle.getRef() != null) {
				final String[] refs = xStyle.getRef().split(LIST_SEPARATOR, LIMIT);
				if(refs.length != 1) {
					for(final String refKey : refs) {
						final String trimmed = (refKey != null) ? refKey.trim() : null;
						final MiKey ref = McKey.key(trimmed);
						parseListStyleRef(ref);
					}
				} else {
					final MiKey ref = McKey.key(xStyle.getRef());
					final McMdmlStyleNode refStyle = parseSingleStyleRef(ref);
					// A node with no condition of its own takes over the referenced style's
					// condition, so it applies only where that style would.
					if(conditionPtr.isNone() && refStyle.conditionPtr.isDefined()) {
						conditionPtr = refStyle.conditionPtr;
					}
				}
			}
		}
		this.isStaticNode = calculateIsStatic();
	}

	/**
	 * Same reference handling as the anonymous constructor, but the condition is parsed with the
	 * definition's declared parameters, and the node has no parent or invocations.
	 */
	private McMdmlStyleNode(final XStyleDefinition xStyleDefinition, final MiMdmlStyleScope styleScope) {
		McAssert.assertNotNull(styleScope, "styleScope must not be null");
		styleName = McKey.key(xStyleDefinition.getName());
		invocationsPtr = McOpt.none();
		parentStyleNodePtr = McOpt.none();
		this.styleScope = styleScope;
		addContextStyles(xStyleDefinition);
		if(xStyleDefinition.getCondition() != null) {
			// The parameter names let the condition refer to the arguments an invocation supplies;
			// resolveInvocation passes them to evalCondition.
			conditionPtr = McOpt.opt(parseCondition(xStyleDefinition.getCondition(), parseParameters(xStyleDefinition.getParameters())));
		}
		if(xStyleDefinition.getRef() != null) {
			final String[] refs = xStyleDefinition.getRef().split(LIST_SEPARATOR, LIMIT);
			if(refs.length != 1) {
				for(final String refKey : refs) {
					final String trimmed = (refKey != null) ? refKey.trim() : null;
					final MiKey ref = McKey.key(trimmed);
					parseListStyleRef(ref);
				}
			} else {
				final MiKey ref = McKey.key(xStyleDefinition.getRef());
				final McMdmlStyleNode refStyle = parseSingleStyleRef(ref);
				if(conditionPtr.isNone() && refStyle.conditionPtr.isDefined()) {
					conditionPtr = refStyle.conditionPtr;
				}
			}
		}
		this.isStaticNode = calculateIsStatic();
	}

	/**
	 * The parser receives FALSE as its default value, and a parse failure is logged and rethrown
	 * as McError.
	 */
	private MiExpression<McBooleanDataValue> parseCondition(final String value, final MiList<MiKey> parameters) {
		final McBooleanDataValue defaultValue = McBooleanDataValue.FALSE;
		try {
			return McExpressionParser.parser(value, McBooleanDataValue.class)
											.defaultValue(defaultValue)
											.parameters(parameters)
											.parse();
		} catch(final McParserException e) {
			if(logger.isErrorEnabled()) {
				logger.error("Unable to parse expression: " + value, e);
			}
			throw McError.create("Unable to parse expression: " + value, e);
		}
	}

	/**
	 * Keeps the declared order of the parameter names, which the parser receives unchanged.
	 */
	private MiList<MiKey> parseParameters(final List<String> parameters) {
		final MiList<MiKey> converted = McTypeSafe.createArrayList(parameters.size());
		for(final String param : parameters) {
			converted.add(McKey.key(param));
		}
		return converted;
	}

	/**
	 * Merges the referenced style's contexts and switch styles into this node. Its children are
	 * adopted only when this node has none yet.
	 */
	private McMdmlStyleNode parseSingleStyleRef(final MiKey refKeyString) {
		final McMdmlStyleNode refStyle = findStyleRef(refKeyString);
		updateContextStyles(refStyle);
		if(children.isEmpty()) {
			children.addAll(refStyle.children);
		}
		return refStyle;
	}

	/**
	 * The scope returns an optional match, so the loop returns the first match if there is one;
	 * otherwise the reference is reported as unresolvable.
	 */
	private McMdmlStyleNode findStyleRef(final MiKey referredStyleName) {
		for(final MiMdmlStyleNode referredStyle : styleScope.get(referredStyleName)) {
			return (McMdmlStyleNode) referredStyle; // No need to search further for same name !!
		}
		throw McError.create("Cannot resolve reference to style :" + referredStyleName.asCanonical());
	}

	/**
	 * Each entry becomes a new static node whose only content is the invocation parsed from the
	 * ref text. It is then derived under this node, so its condition and scope come from this
	 * node.
	 */
	private void parseListStyleRef(final MiKey refKeyString) {
		if(refKeyString.isUndefined()) {
			children.add(McOpt.<McMdmlStyleNode>none());
		} else {
			final MiOpt<McMdmlStyleInvocations> invocations = McOpt.opt(McMdmlStyleInvocations.parseRefAttribute(refKeyString.asCanonical()));
			final McMdmlStyleNode refStyle = new McMdmlStyleNode(styleScope);
			refStyle.invocationsPtr = invocations;
			final McMdmlStyleNode child = derive(refStyle, this);
			children.add(McOpt.opt(child));
		}
	}

	/**
	 * For a context present on both sides, the referenced style is the base and this node's own
	 * style is applied on top of it. For switch styles, this node's own entry wins, and the
	 * referenced one is added only where this node has none.
	 */
	private void updateContextStyles(final McMdmlStyleNode referredStyle) {
		for(final MeContext ctx : referredStyle.contextStyles.keySet()) {
			final McContextStyle refCtxStyle = referredStyle.contextStyles.getTS(ctx);
			if(contextStyles.containsKeyTS(ctx)) {
				final McContextStyle thisCtxStyle = contextStyles.getTS(ctx);
				final McContextStyle updatedCtxStyle = refCtxStyle.apply(thisCtxStyle);
				contextStyles.put(ctx, updatedCtxStyle);
			} else {
				contextStyles.put(ctx, refCtxStyle);
			}
		}
		for(final Map.Entry<MeSwitchStyle, MiSwitchStyleNode> entry : referredStyle.switchStyleNodes.entrySetTS()) {
			if(!switchStyleNodes.containsKeyTS(entry.getKey())) {
				switchStyleNodes.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * A node is static only if it has no condition, no invocation of a non-static named style, no
	 * context style with a spelling expression, and a static parent or none at all.
	 */
	private boolean calculateIsStatic() {
		final boolean thisIsStatic = !hasCondition() && /* <- Dynamic */
				!hasNonStaticInvocations() && /* <- If parent is also static then we get static in the entire hierarchy */
				!McRichIterable.wrap(contextStyles.values()).exists(isDynamic);
		final boolean parentIsStatic = hasStaticParent();
		if(thisIsStatic && parentIsStatic) {
			return true; // Static
		}
		return false; // Dynamic
	}

	/**
	 * Invocation names missing from the scope are ignored here, and resolveInvocation raises the
	 * error for them later.
	 */
	private boolean hasNonStaticInvocations() {
		if(hasInvocations()) {
			for(final MiMdmlStyleInvocation inv : invocationsPtr.get()) {
				final MiOpt<MiMdmlStyleNode> node = styleScope.get(inv.getStyleName());
				if(node.isDefined() && !node.get().isStatic()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasCondition() {
		return conditionPtr.isDefined();
	}

	private boolean hasInvocations() {
		if(invocationsPtr.isDefined()) {
			if(!invocationsPtr.get().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the parent's already computed flag, so the result spreads down the tree: one dynamic
	 * ancestor makes every descendant dynamic.
	 */
	private boolean hasStaticParent() {
		if(parentStyleNodePtr.isNone() || parentStyleNodePtr.get().isStatic()) {
			return true;
		}
		return false;
	}

	/**
	 * Spelling is the only per-context part whose value depends on evaluation, so it alone makes a
	 * context style dynamic.
	 */
	private static final MiPredicate<McContextStyle> isDynamic = new McPredicate<McContextStyle>() {

		@Override
		public boolean satisfiedBy(final McContextStyle candidate) {
			return candidate.spelling.isDefined();
		}
	};

	/**
	 * Returns children only when their count equals the requested number exactly. Otherwise it
	 * tries the invoked style and then the parent chain, and returns an empty list if nothing
	 * matches.
	 */
	public MiList<MiOpt<McMdmlStyleNode>> resolveChildren(final int numberOfChildren, final MiEvaluationContext env) {
		if(children.size() == numberOfChildren) // If this style defines children, use those
		{
			return children;
		}
		// resolveInvocationList yields at most one node, the first invocation whose style applies.
		for(final McMdmlStyleNode invNode : resolveInvocationList(env)) { // Otherwise, see whether recursive invocation styles define more children
			if(invNode.children.size() == numberOfChildren) {
				return invNode.children;
			}
		}
		for(final McMdmlStyleNode parNode : parentStyleNodePtr) { // Finally, check whether parent defines children
			return parNode.resolveChildren(numberOfChildren, env);
		}
		return McTypeSafe.emptyList();
	}

	/**
	 * The context's own hierarchy is the outer loop, so every node's style for the first listed
	 * context is applied before any node's style for the next context. Within each context, nodes
	 * are applied from the root down to this node.
	 */
	@Override
	public MiStyle resolveStyle(final MeContext context, final MiEvaluationContext env) {
		final McStyle.McBuilder builder = McStyle.McBuilder.newInstance();
		final MiList<McMdmlStyleNode> hierarchy = computeHierarchy(env);
		for(final MeContext curContext : context.getHierarchy()) {
			for(final McMdmlStyleNode curNode : hierarchy) {
				for(final McContextStyle ctxtStyle : curNode.contextStyles.getOptTS(curContext)) {
					final MiStyle style = ctxtStyle.resolveStyle(context, env);
					builder.apply(style);
				}
			}
		}
		applySwitchStyles(builder, context, env);
		return builder.build();
	}

	/**
	 * The path is gathered leaf first and then reversed, so the root comes first and this node and
	 * its invocation come last.
	 */
	private MiList<McMdmlStyleNode> computeHierarchy(final MiEvaluationContext env) {
		final MiList<McMdmlStyleNode> hierarchy = computePathToRoot(this, env);
		assert hierarchy.size() > 0 : "Root is unconditional and will always be included.";
		hierarchy.reverse();
		return hierarchy;
	}

	/**
	 * The node is included only when its condition holds, and its resolved invocation is added
	 * after it. After reversal the invoked style therefore comes just before the node that invokes
	 * it. The parent chain is added by recursion.
	 */
	private MiList<McMdmlStyleNode> computePathToRoot(final McMdmlStyleNode node, final MiEvaluationContext env) {
		final MiList<McMdmlStyleNode> hierarchy = McTypeSafe.createArrayList();
		if(node.evalCondition(env)) {
			hierarchy.add(node);
		}
		for(final McMdmlStyleNode invNode : node.resolveInvocationList(env)) {
			hierarchy.add(invNode);
		}
		for(final McMdmlStyleNode parNode : node.parentStyleNodePtr) {
			hierarchy.addAll(computePathToRoot(parNode, env));
		}
		return hierarchy;
	}

	/**
	 * Invocations are tried in order. A style whose arguments fail or whose condition is false is
	 * skipped, and the first success ends the search.
	 */
	private MiOpt<McMdmlStyleNode> resolveInvocationList(final MiEvaluationContext env) {
		for(final McMdmlStyleInvocations invocations : invocationsPtr) {
			for(final MiMdmlStyleInvocation invocation : invocations) {
				final MiOpt<McMdmlStyleNode> invNodePtr = resolveInvocation(invocation, env);
				if(invNodePtr.isDefined()) {
					return invNodePtr;
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Every argument is evaluated, and one failed evaluation rejects the invocation even if the
	 * condition would hold. A name that is not in the scope throws instead of returning none.
	 */
	private MiOpt<McMdmlStyleNode> resolveInvocation(final MiMdmlStyleInvocation invocation, final MiEvaluationContext env) {
		final McEval argEvaluator = new McEval(env);
		for(final MiMdmlStyleNode invNode : styleScope.get(invocation.getStyleName())) {
			final MiList<McDataValue> args = McRichIterable.wrap(invocation.getArguments()).map(argEvaluator).toList();
			final McMdmlStyleNode invNodeCast = (McMdmlStyleNode) invNode;
			if(argEvaluator.allSucceeded && invNodeCast.evalCondition(env, args)) {
				return McOpt.opt(invNodeCast);
			}
			return McOpt.none();
		}
		throw McError.create("Cannot resolve style named: " + invocation.getStyleName());
	}

	/**
	 * A node without a condition counts as applicable; the call passes no arguments.
	 */
	private boolean evalCondition(final MiEvaluationContext env) {
		final MiList<McDataValue> arguments = McTypeSafe.emptyList();
		return evalCondition(env, arguments);
	}

	private boolean evalCondition(final MiEvaluationContext env, final MiList<McDataValue> arguments) {
		for(final MiExpression<McBooleanDataValue> condition : conditionPtr) {
			return safeEval(condition, arguments, env);
		}
		return true;
	}

	/**
	 * An evaluation error counts as false, so the style is left out instead of failing the whole
	 * resolution.
	 */
	private boolean safeEval(final MiExpression<McBooleanDataValue> expression, final MiList<McDataValue> arguments, final MiEvaluationContext env) {
		try {
			return expression.eval(env, arguments).booleanValue();
		} catch(final McEvaluatorException e) {
			return false;
		}
	}

	/**
	 * One evaluator is used per invocation. The allSucceeded flag records whether any argument
	 * failed.
	 */
	private static final class McEval implements MiFunction<MiExpression<? extends McDataValue>, McDataValue> {

		private final MiEvaluationContext evalContext;
		private boolean allSucceeded = true;

		private McEval(final MiEvaluationContext evalContext) {
			this.evalContext = evalContext;
		}

		@Override
		public McDataValue apply(final MiExpression<? extends McDataValue> expression) {
			try {
				return expression.eval(evalContext);
			} catch(final McEvaluatorException e) {
				if(logger.isTraceEnabled()) {
					logger.trace("McMdmlStyleNode.McEval#apply failed: " + expression, e);
				}
				// The returned TRUE only fills the argument list; resolveInvocation discards the
				// result because allSucceeded is now false.
				allSucceeded = false;
				return McBooleanDataValue.TRUE;
			}
		}
	}

	/**
	 * The invoked style's switch styles are applied first, then this node's own. Ancestors' switch
	 * styles are not applied here.
	 */
	private void applySwitchStyles(final McStyle.McBuilder builder, final MeContext context, final MiEvaluationContext env) {
		for(final McMdmlStyleNode invNode : resolveInvocationList(env)) {
			invNode.doApplySwitchStyles(builder, context, env);
		}
		if(!switchStyleNodes.isEmpty()) { // don't construct widget style if we don't need it...
			doApplySwitchStyles(builder, context, env);
		}
	}

	private void doApplySwitchStyles(final McStyle.McBuilder styleBuilder, final MeContext context, final MiEvaluationContext env) {
		for(final MiSwitchStyleNode switchStyleNode : switchStyleNodes.values()) {
			// The builder is rebuilt on each pass, so each switch style sees the widget style
			// including the switch styles added before it.
			final MiWidgetStyle wStyle = styleBuilder.build().getWidgetStyle();
			final MiSwitchStyle switchStyle = switchStyleNode.resolve(context, env, wStyle);
			styleBuilder.addSwitchStyle(switchStyle);
		}
	}

	@Override
	public MiKey getName() {
		return styleName;
	}

	public MiMdmlStyleScope getStyleScope() {
		return styleScope;
	}

	@Override
	public <T> MiOpt<T> getDescendant(final Class<T> clazz, final MiKey name) {
		return McGeneralSyntaxBranch.getProxy(clazz, name, this);
	}

	/**
	 * The base element always supplies the FIELD context. Each child context element is dispatched
	 * by type to its own context key, and a later element of the same type replaces an earlier
	 * one.
	 */
	private void addContextStyles(final XBaseStyle xBaseStyle) {
		McAssert.assertNotNull(xBaseStyle, "Base style should not be null");
		addDefinedContextStyle(MiMdmlStyleNode.MeContext.FIELD, xBaseStyle);
		for(final Object child : xBaseStyle.getContexts()) {
			final XiVisitable context = McClassUtil.crossCast(XiVisitable.class, child);
			context.acceptVoid(new XVisitorImpl() {
				@Override
				public void visitXTableStyle(final XTableStyle xTableStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.TABLE, xTableStyle);
				}

				@Override
				public void visitXLabelStyle(final XLabelStyle xLabelStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.LABEL, xLabelStyle);
				}

				@Override
				public void visitXGridLabelStyle(final XGridLabelStyle xGridLabelStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.GRID_LABEL, xGridLabelStyle);
				}

				@Override
				public void visitXLinkStyle(final XLinkStyle xLinkStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.LINK_LABEL, xLinkStyle);
				}

				@Override
				public void visitXSeparatorStyle(final XSeparatorStyle xSeparatorStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.SEPARATOR, xSeparatorStyle);
				}

				@Override
				public void visitXGroupStyle(final XGroupStyle xGroupStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.GROUP, xGroupStyle);
				}

				@Override
				public void visitXBooleanStyle(final XBooleanStyle xBooleanStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.BOOLEAN_FIELD, xBooleanStyle);
				}

				@Override
				public void visitXAmountStyle(final XAmountStyle xAmountStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.AMOUNT_FIELD, xAmountStyle);
				}

				@Override
				public void visitXDateStyle(final XDateStyle xDateStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.DATE_FIELD, xDateStyle);
				}

				@Override
				public void visitXCalendarStyle(final XCalendarStyle xCalendarStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.CALENDAR_FIELD, xCalendarStyle);
				}

				@Override
				public void visitXIntegerStyle(final XIntegerStyle xIntegerStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.INTEGER_FIELD, xIntegerStyle);
				}

				@Override
				public void visitXPopupStyle(final XPopupStyle xPopupStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.POPUP_FIELD, xPopupStyle);
				}

				@Override
				public void visitXRealStyle(final XRealStyle xRealStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.REAL_FIELD, xRealStyle);
				}

				@Override
				public void visitXStringStyle(final XStringStyle xStringStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.STRING_FIELD, xStringStyle);
				}

				@Override
				public void visitXMultilineStyle(final XMultilineStyle xMultilineStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.MULTILINE_STRING_FIELD, xMultilineStyle);
				}

				@Override
				public void visitXTimeStyle(final XTimeStyle xTimeStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.TIME_FIELD, xTimeStyle);
				}

				@Override
				public void visitXChartStyle(final XChartStyle xChartStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.CHART_FIELD, xChartStyle);
				}

				@Override
				public void visitXTotalStyle(final XTotalStyle xTotalStyle) {
					addDefinedContextStyle(MiMdmlStyleNode.MeContext.TOTAL, xTotalStyle);
				}

				@Override
				public void visitXSwitchStyle(final XSwitchStyle xSwitchStyle) {
					// Switch elements of any type other than calendar are ignored.
					if(xSwitchStyle.getType() == XeSwitchType.CALENDAR) {
						switchStyleNodes.put(MeSwitchStyle.CALENDAR, new McCalendarSwitchStyleNode(xSwitchStyle, McMdmlStyleNode.this));
					}
				}
			});
		}
	}

	private void addDefinedContextStyle(final MiMdmlStyleNode.MeContext context, final XBaseStyle xStyle) {
		if(xStyle != null) {
			final McContextStyle contextStyle= new McContextStyle(xStyle);
			contextStyles.put(context, contextStyle);
		}
	}

	/**
	 * Style nodes are not walked by the MDML visitors; both accept methods raise a not-supported
	 * error.
	 */
	@Override
	public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
		throw McError.createNotSupported();
	}

	@Override
	public void acceptVoid(final MiMdmlVoidVisitor visitor) {
		throw McError.createNotSupported();
	}

	/**
	 * Returns the value computed once at construction and never updated afterwards.
	 */
	@Override
	public boolean isStatic() {
		return isStaticNode;
	}

	/**
	 * Prints the name and condition only when they are defined, followed by the context keys for
	 * which this node holds styles.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("McMdmlStyleNode[");
		if(styleName.isDefined()) {
			builder.append("styleName=[").append(styleName.asCanonical()).append("]");
		}
		if(conditionPtr.isDefined()) {
			builder.append("condition=[").append(conditionPtr.get().toString()).append("]");
		}
		for(final MeContext ctx : contextStyles.keySet()) {
			builder.append(ctx).append(",");
		}
		return builder.append("]").toString();
	}
}
