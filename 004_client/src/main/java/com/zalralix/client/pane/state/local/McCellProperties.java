/*
 * Immutable set of display properties for one table cell: a complex widget style plus six optional
 * flags, covering closed and mandatory (each separately for create and update mode), disabled and
 * static. Instances are made only through the nested builder. The builder can copy every value
 * from an existing properties object so that selected values can then be overridden, or it can
 * start from a style alone with every flag undefined. Each flag is a MiOpt, so "not set" stays
 * distinct from an explicit true or false.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiOpt;

public final class McCellProperties implements MiFieldState4Pane.MiCellProperties {

	public final static class McBuilder implements MiBuilder<MiFieldState4Pane.MiCellProperties> {

		private MiComplexWidgetStyle _complexWidgetStyle;
		/**
		 * Every flag starts as none, so a builder made from a style alone yields properties whose
		 * flags are all undefined until a setter fills them.
		 */
		private MiOpt<Boolean> _closedCreate = McOpt.none();
		private MiOpt<Boolean> _closedUpdate = McOpt.none();
		private MiOpt<Boolean> _mandatoryCreate = McOpt.none();
		private MiOpt<Boolean> _mandatoryUpdate = McOpt.none();
		private MiOpt<Boolean> _isDisabled = McOpt.none();
		private MiOpt<Boolean> _isStatic = McOpt.none();

		@SuppressWarnings("hiding")
		public McBuilder(MiFieldState4Pane.MiCellProperties cellProperties) {
			_complexWidgetStyle = cellProperties.getComplexWidgetStyle();
			_closedCreate = cellProperties.isClosedInCreate();
			_closedUpdate = cellProperties.isClosedInUpdate();
			_mandatoryCreate = cellProperties.isMandatoryInCreate();
			_mandatoryUpdate = cellProperties.isMandatoryInUpdate();
			_isDisabled = cellProperties.isDisabled();
			_isStatic = cellProperties.isStatic();
		}

		@SuppressWarnings("hiding")
		public McBuilder(MiComplexWidgetStyle complexWidgetStyle) {
			_complexWidgetStyle = complexWidgetStyle;
		}

		public McBuilder widgetStyle(MiComplexWidgetStyle widgetStyle) {
			_complexWidgetStyle = widgetStyle;
			return this;
		}

		/**
		 * Create and update mode are always set together; pass the current value for the mode that
		 * should stay unchanged.
		 */
		public McBuilder closed(MiOpt<Boolean> closedCreate, MiOpt<Boolean> closedUpdate) {
			_closedCreate = closedCreate;
			_closedUpdate = closedUpdate;
			return this;
		}

		public McBuilder mandatory(MiOpt<Boolean> mandatoryCreate, MiOpt<Boolean> mandatoryUpdate) {
			_mandatoryCreate = mandatoryCreate;
			_mandatoryUpdate = mandatoryUpdate;
			return this;
		}

		public McBuilder isDisabled(MiOpt<Boolean> isDisabled) {
			_isDisabled = isDisabled;
			return this;
		}

		public McBuilder isStatic(MiOpt<Boolean> isStatic) {
			_isStatic = isStatic;
			return this;
		}

		@Override
		public MiFieldState4Pane.MiCellProperties build() {
			// Each call returns a new instance from the builder's current values, so one builder
			// can produce several variants between setter calls.
			return new McCellProperties(_complexWidgetStyle, _closedCreate, _closedUpdate, _mandatoryCreate, _mandatoryUpdate, _isDisabled, _isStatic);
		}

	}

	private final MiComplexWidgetStyle complexWidgetStyle;
	private final MiOpt<Boolean> closedCreate;
	private final MiOpt<Boolean> closedUpdate;

	private final MiOpt<Boolean> mandatoryCreate;
	private final MiOpt<Boolean> mandatoryUpdate;

	private final MiOpt<Boolean> isDisabled;
	private final MiOpt<Boolean> isStatic;

	private McCellProperties(MiComplexWidgetStyle complexWidgetStyle, MiOpt<Boolean> closedCreate, MiOpt<Boolean> closedUpdate, MiOpt<Boolean> mandatoryCreate,
			MiOpt<Boolean> mandatoryUpdate, MiOpt<Boolean> isDisabled, MiOpt<Boolean> isStatic) {
		this.complexWidgetStyle = complexWidgetStyle;
		this.closedCreate = closedCreate;
		this.closedUpdate = closedUpdate;
		this.mandatoryCreate = mandatoryCreate;
		this.mandatoryUpdate = mandatoryUpdate;
		this.isDisabled = isDisabled;
		this.isStatic = isStatic;
	}

	@Override
	public MiComplexWidgetStyle getComplexWidgetStyle() {
		return this.complexWidgetStyle;
	}

	@Override
	public MiOpt<Boolean> isClosedInCreate() {
		return this.closedCreate;
	}

	@Override
	public MiOpt<Boolean> isClosedInUpdate() {
		return this.closedUpdate;
	}

	@Override
	public MiOpt<Boolean> isDisabled() {
		return this.isDisabled;
	}

	@Override
	public MiOpt<Boolean> isStatic() {
		return this.isStatic;
	}

	@Override
	public MiOpt<Boolean> isMandatoryInCreate() {
		return this.mandatoryCreate;
	}

	@Override
	public MiOpt<Boolean> isMandatoryInUpdate() {
		return this.mandatoryUpdate;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Prints create and update values as a comma-separated pair, for example
		// "none,some(true)"-style output from MiOpt's toString; a null widget style here throws a
		// NullPointerException.
		sb.append("McCellProperties:\n")
				.append("  widgetStyle: ").append(this.complexWidgetStyle.toString()).append('\n')
				.append("  closed(c/u): ").append(this.closedCreate.toString()).append(',').append(this.closedUpdate.toString()).append('\n')
				.append("  mandatory(c/u): ").append(this.mandatoryCreate.toString()).append(',').append(this.mandatoryUpdate.toString()).append('\n');
		return sb.toString();
	}
}
