/*
 * Immutable holder for the resolved display settings of one field-state alternative: whether it is
 * framed when closed, whether it is required, its icon key, an optional widget type and an
 * optional link flag. Instances are made through the nested builder, whose build call hands the
 * collected values to the protected constructor. The constructor derives the icon position from
 * the widget type, so the position is never set directly and cannot disagree with the type.
 */
package com.zalralix.client.field.state.local;

import org.eclipse.swt.SWT;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.models.MeGuiWidgetType;

public class McResolvedFieldStateAlternativeBase implements MiResolvedFieldStateAlternativeBase {

	private final boolean framedWhenClosed;
	private final boolean required;
	private final MiKey icon;
	/**
	 * Not a builder input: set in the constructor to SWT.LEFT for LINK_LABEL_PREFIX_ICON,
	 * SWT.RIGHT for LINK_LABEL_POSTFIX_ICON, and empty for any other or missing widget type.
	 */
	private final MiOpt<Integer> iconPosition;
	private final MiOpt<Boolean> linkDefined;
	private final MiOpt<MeGuiWidgetType> widgetType;

	protected McResolvedFieldStateAlternativeBase(final boolean framedWhenClosed, final boolean required, final MiKey icon, final MiOpt<MeGuiWidgetType> widgetType,
			final MiOpt<Boolean> linkDefined) {
		this.framedWhenClosed = framedWhenClosed;
		this.required = required;
		this.icon = icon;
		this.widgetType = widgetType;
		this.linkDefined = linkDefined;
		// Every branch must assign iconPosition because the field is final. For example,
		// opt(LINK_LABEL_POSTFIX_ICON) gives opt(SWT.RIGHT), while opt(TEXT_FIELD) or an empty
		// option gives an empty position.
		if(widgetType.isDefined()) {
			final MeGuiWidgetType guiWidgetType = widgetType.get();
			switch(guiWidgetType) {
			case LINK_LABEL_PREFIX_ICON:
				this.iconPosition = McOpt.opt(SWT.LEFT);
				break;
			case LINK_LABEL_POSTFIX_ICON:
				this.iconPosition = McOpt.opt(SWT.RIGHT);
				break;
			default:
				this.iconPosition = McOpt.none();
				break;
			}
		} else {
			this.iconPosition = McOpt.none();
		}
	}

	@Override
	public boolean isFramedWhenClosed() {
		return this.framedWhenClosed;
	}

	@Override
	public boolean isRequired() {
		return this.required;
	}

	@Override
	public MiKey getIcon() {
		return this.icon;
	}

	@Override
	public MiOpt<Integer> getIconPosition() {
		return this.iconPosition;
	}

	@Override
	public MiOpt<Boolean> isLinkDefined() {
		return this.linkDefined;
	}

	@Override
	public MiOpt<MeGuiWidgetType> getWidgetType() {
		return this.widgetType;
	}

	public static final class McBuilder implements MiResolvedFieldStateAlternativeBase.MiBuilder<MiResolvedFieldStateAlternativeBase, McBuilder> {
		/**
		 * Starts true, so a builder that never calls framedWhenClosed yields a framed state. The
		 * other fields start as false, an undefined icon key and empty options.
		 */
		private boolean framedWhenClosed = true;
		private boolean required;
		private MiKey icon = McKey.undefined();
		private MiOpt<Boolean> linkDefined = McOpt.none();
		private MiOpt<MeGuiWidgetType> widgetType = McOpt.none();

		@Override
		public McBuilder framedWhenClosed(final boolean framed) {
			this.framedWhenClosed = framed;
			return this;
		}

		@Override
		public McBuilder required(final boolean required) {
			this.required = required;
			return this;
		}

		@Override
		public McBuilder icon(final MiKey icon) {
			this.icon = icon;
			return this;
		}

		@Override
		public McBuilder widgetType(final MiOpt<MeGuiWidgetType> widgetType) {
			this.widgetType = widgetType;
			return this;
		}

		@Override
		public McBuilder linkDefined(final MiOpt<Boolean> defined) {
			this.linkDefined = defined;
			return this;
		}

		@Override
		public MiResolvedFieldStateAlternativeBase build() {
			return new McResolvedFieldStateAlternativeBase(this.framedWhenClosed, this.required, this.icon, this.widgetType, this.linkDefined);
		}
	}
}
