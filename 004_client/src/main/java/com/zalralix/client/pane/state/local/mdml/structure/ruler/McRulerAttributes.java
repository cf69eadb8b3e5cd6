/*
 * Resolves five optional ruler flags once, at construction, into an immutable value that nested
 * elements can pass on as their parent. Each flag comes from the XRuler element when it sets it,
 * otherwise from the parent attributes when they define it, otherwise it falls to a default. The
 * four factories choose the grid or non-grid variant. For grids the three enclose flags ignore
 * both the element and the parent: enclose alignment is forced to true and the other two stay
 * undefined. The two fixed-size flags resolve the same way for every variant.
 */
package com.zalralix.client.pane.state.local.mdml.structure.ruler;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XRuler;

public final class McRulerAttributes implements MiRulerAttributes {

	/**
	 * Each field is an undefined option when neither the element nor the parent chain set the
	 * flag, so callers pick their own default, as getElse does in McRulerUtil.
	 */
	private final MiOpt<Boolean> encloseAlignment;
	private final MiOpt<Boolean> encloseLabelAlignment;
	private final MiOpt<Boolean> encloseIntervalAlignment;

	private final MiOpt<Boolean> isFixedLabelSize;
	private final MiOpt<Boolean> isFixedHeaderSize;

	public static MiRulerAttributes createFormElementRulerAttributes(
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		XRuler rulerElement) {
		return new McRulerAttributes(parentRulerAttributes, rulerElement, true, false);
	}

	/**
	 * Grid variant: the enclose flags come out as true, undefined and undefined, whatever the
	 * element or parent holds; a parent with enclose alignment false still yields true here.
	 */
	public static MiRulerAttributes createGridLineFormElementRulerAttributes(
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		XRuler rulerElement) {
		return new McRulerAttributes(parentRulerAttributes, rulerElement, true, true);
	}

	public static MiRulerAttributes createBranchRulerAttributes(
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		XRuler rulerElement) {
		return new McRulerAttributes(parentRulerAttributes, rulerElement, false, false);
	}

	public static MiRulerAttributes createGridBranchRulerAttributes(
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		XRuler rulerElement) {
		return new McRulerAttributes(parentRulerAttributes, rulerElement, false, true);
	}

	private McRulerAttributes(
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		XRuler xRuler,
		boolean isFormElementRulerAttributes,
		boolean isGrid) {
		// The order of these assignments does not matter, because each resolver reads only the
		// element and the parent, never this object's other fields.
		this.encloseAlignment = resolveEncloseAlignment(xRuler, parentRulerAttributes, isGrid);
		this.encloseLabelAlignment = resolveEncloseLabelAlignment(xRuler, parentRulerAttributes, isGrid);
		this.encloseIntervalAlignment = resolveEncloseIntervalAlignment(xRuler, parentRulerAttributes, isGrid);
		this.isFixedLabelSize = resolveIsFixedLabelSize(xRuler, parentRulerAttributes);
		this.isFixedHeaderSize = resolveIsFixedHeaderSize(xRuler, parentRulerAttributes);
	}

	private MiOpt<Boolean> resolveEncloseAlignment(
		XRuler xRuler,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		boolean isGrid) {
		// An explicit value on the element wins; a null XRuler or an unset attribute falls through
		// to inheritance.
		if (!isGrid && (xRuler != null) && (xRuler.isEncloseAlignment() != null)) {
			return McOpt.opt(xRuler.isEncloseAlignment().booleanValue());
		}
		// The parent's option is returned only when it is defined, so an undefined parent flag
		// still reaches the default below.
		if (!isGrid && (parentRulerAttributes.isDefined()) && (parentRulerAttributes.get().getEncloseAlignment().isDefined())) {
			return parentRulerAttributes.get().getEncloseAlignment();
		}
		// Grids default to true, while non-grid rulers with nothing set stay undefined rather than
		// false.
		return isGrid ? McOpt.opt(true) : McOpt.<Boolean> none();
	}

	private MiOpt<Boolean> resolveEncloseLabelAlignment(
		XRuler xRuler,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		boolean isGrid) {
		if (!isGrid && (xRuler != null) && (xRuler.isEncloseLabelAlignment() != null)) {
			return McOpt.opt(xRuler.isEncloseLabelAlignment().booleanValue());
		}
		if (!isGrid && (parentRulerAttributes.isDefined()) && (parentRulerAttributes.get().getEncloseLabelAlignment().isDefined())) {
			return parentRulerAttributes.get().getEncloseLabelAlignment();
		}
		// Unlike enclose alignment, grids leave this flag undefined.
		return McOpt.none();
	}

	private MiOpt<Boolean> resolveEncloseIntervalAlignment(
		XRuler xRuler,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		boolean isGrid) {
		if (!isGrid && (xRuler != null) && (xRuler.isEncloseIntervalAlignment() != null)) {
			return McOpt.opt(xRuler.isEncloseIntervalAlignment().booleanValue());
		}
		if (!isGrid && (parentRulerAttributes.isDefined()) && (parentRulerAttributes.get().getEncloseIntervalAlignment().isDefined())) {
			return parentRulerAttributes.get().getEncloseIntervalAlignment();
		}
		return McOpt.none();
	}

	private MiOpt<Boolean> resolveIsFixedLabelSize(
		XRuler xRuler,
		MiOpt<MiRulerAttributes> parentRulerAttributes) {
		// There is no grid check here, so grids inherit fixed sizes like any other ruler; a parent
		// with fixed label size true and an element without the attribute yields true.
		if ((xRuler != null) && (xRuler.isFixLabelSize() != null)) {
			return McOpt.opt(xRuler.isFixLabelSize().booleanValue());
		}
		if ((parentRulerAttributes.isDefined()) && (parentRulerAttributes.get().isFixedLabelSize().isDefined())) {
			return parentRulerAttributes.get().isFixedLabelSize();
		}
		return McOpt.none();
	}

	private MiOpt<Boolean> resolveIsFixedHeaderSize(
		XRuler xRuler,
		MiOpt<MiRulerAttributes> parentRulerAttributes) {
		if ((xRuler != null) && (xRuler.isFixHeaderSize() != null)) {
			return McOpt.opt(xRuler.isFixHeaderSize().booleanValue());
		}
		if ((parentRulerAttributes.isDefined()) && (parentRulerAttributes.get().isFixedHeaderSize().isDefined())) {
			return parentRulerAttributes.get().isFixedHeaderSize();
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<Boolean> getEncloseAlignment() {
		return encloseAlignment;
	}

	@Override
	public MiOpt<Boolean> getEncloseLabelAlignment() {
		return encloseLabelAlignment;
	}

	@Override
	public MiOpt<Boolean> getEncloseIntervalAlignment() {
		return encloseIntervalAlignment;
	}

	@Override
	public MiOpt<Boolean> isFixedLabelSize() {
		return isFixedLabelSize;
	}

	@Override
	public MiOpt<Boolean> isFixedHeaderSize() {
		return isFixedHeaderSize;
	}

}
