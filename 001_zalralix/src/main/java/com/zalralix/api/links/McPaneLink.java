/*
 * Describes one pane on the way to a workspace link's target and builds it through the nested
 * Builder. The builder gathers the pane name, focus key values, an optional boolean restriction
 * with its title, and the field to focus. build() hands the builder to the private constructor,
 * which takes over these values. If a restriction was set, the constructor wraps it in a private
 * restriction provider. Restrictions come either as a ready expression or as lists of key maps,
 * which are turned into parsed "field = value" terms joined by and/or.
 */
package com.zalralix.api.links;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import java.util.Map;

public final class McPaneLink implements MiPaneLink {

	private static final long serialVersionUID = 1L;

	private final MiKey paneName;
	private final MiDataValueMap focusKeyMap;
	private final MiOpt<MiRestrictionProvider> restrictionProvider;
	private final MiKey targetPaneField;

	private McPaneLink(final Builder builder) {
		this.paneName = builder.paneName;
		this.focusKeyMap = builder.focusKeyMap;
		this.targetPaneField = builder.targetPaneField;
		// A restriction that was never set gives no provider at all. A set one is named "link."
		// plus the pane name; for example, pane "orders" gives "link.orders". Its title stays
		// empty text unless setPaneRestrictionTitle was called.
		this.restrictionProvider = builder.restriction == null ? McOpt.none()
				: McOpt.opt(new McRestrictionProvider(McKey.key("link." + this.paneName.asString()), builder.restrictionTitle, builder.restriction));
	}

	/** A link that names no pane and asks for nothing. */
	static MiPaneLink empty() {
		// Undefined pane name, empty focus map, no restriction and undefined field;
		// McWorkspaceLink.peekNext returns this once its path is used up.
		return new Builder(McKey.undefined()).build();
	}

	@Override
	public MiKey getPaneName() {
		return this.paneName;
	}

	@Override
	public MiDataValueMap getFocusKeyMap() {
		return this.focusKeyMap;
	}

	@Override
	public MiOpt<MiRestrictionProvider> getRestrictionProvider() {
		return this.restrictionProvider;
	}

	@Override
	public MiKey getTargetPaneField() {
		return this.targetPaneField;
	}

	@Override
	public String toString() {
		return "McPaneLink [" + this.paneName + ", focus=" + this.focusKeyMap + ", restriction=" + this.restrictionProvider + ", field=" + this.targetPaneField
				+ "]";
	}

	/**
	 * toString needs a non-null title; the builder starts it as empty text, so only an explicit
	 * null title breaks it.
	 */
	private static final class McRestrictionProvider implements MiRestrictionProvider {
		private static final long serialVersionUID = 1L;
		private final MiKey name;
		private final MiText title;
		private final MiExpression<McBooleanDataValue> restriction;

		McRestrictionProvider(final MiKey name, final MiText title, final MiExpression<McBooleanDataValue> restriction) {
			this.name = name;
			this.title = title;
			this.restriction = restriction;
		}

		@Override
		public MiKey getName() {
			return this.name;
		}

		@Override
		public MiText getTitle() {
			return this.title;
		}

		@Override
		public MiExpression<McBooleanDataValue> getSearchRestriction() {
			return this.restriction;
		}

		@Override
		public String toString() {
			return this.title.asString() + ": " + this.restriction;
		}
	}

	public static final class Builder {
		private final MiKey paneName;
		private McDataValueMap focusKeyMap = new McDataValueMap();
		private MiExpression<McBooleanDataValue> restriction;
		private MiText restrictionTitle = McText.empty();
		private MiKey targetPaneField = McKey.undefined();

		public Builder(final MiKey paneName) {
			// Each key setter in this builder passes its key through McAbstractLink.orUndefined in
			// the same way.
			this.paneName = McAbstractLink.orUndefined(paneName);
		}

		/** A builder holding everything of the given link. */
		public Builder(final MiPaneLink link) {
			// The focus entries are copied into this builder's own fresh map. Restriction and
			// title are taken only when the link has a provider; otherwise the restriction stays
			// null and build() again gives no provider.
			this(link.getPaneName());
			setFocusKeyMap(link.getFocusKeyMap());
			if(link.getRestrictionProvider().isDefined()) {
				this.restriction = link.getRestrictionProvider().get().getSearchRestriction();
				this.restrictionTitle = link.getRestrictionProvider().get().getTitle();
			}
			this.targetPaneField = link.getTargetPaneField();
		}

		/** Adds the entries to the focus keys. */
		public Builder setFocusKeyMap(final MiDataValueMap keys) {
			// Entries already in the builder stay, so call clearFocusKeyMap first to replace the
			// keys rather than merge them.
			for(final Map.Entry<MiKey, McDataValue> entry : keys.entrySetTS()) {
				this.focusKeyMap.put(entry.getKey(), entry.getValue());
			}
			return this;
		}

		public Builder clearFocusKeyMap() {
			this.focusKeyMap = new McDataValueMap();
			return this;
		}

		public Builder setPaneRestriction(final MiExpression<McBooleanDataValue> restriction) {
			this.restriction = restriction;
			return this;
		}

		/**
		 * Restricts the pane to the records with the given key values: a record matches when it
		 * has all values of one of the maps; no maps match no record.
		 */
		public Builder setPaneRestriction(final MiList<? extends MiDataValueMap> keyMaps) {
			// Starting from FALSE makes an empty list match no record. For the maps {a=1, b=2} and
			// {a=3}, the first pass builds TRUE and a = 1 and b = 2. Because i is 0, that replaces
			// FALSE outright. The second pass ORs in TRUE and a = 3. A map with no entries
			// contributes plain TRUE.
			MiExpression<McBooleanDataValue> anyRecord = McExpressionUtil.FALSE;
			for (int i = 0; i < keyMaps.size(); i++) {
				MiExpression<McBooleanDataValue> record = McExpressionUtil.TRUE;
				for (final Map.Entry<MiKey, McDataValue> entry : keyMaps.get(i).entrySetTS()) {
					record = McExpressionUtil.and(record, equalsExpression(entry.getKey(), entry.getValue()));
				}
				anyRecord = i == 0 ? record : McExpressionUtil.or(anyRecord, record);
			}
			this.restriction = anyRecord;
			return this;
		}

		private static MiExpression<McBooleanDataValue> equalsExpression(final MiKey field, final McDataValue value) {
			// The value is rendered by McExpressionUtil.valueAsExpression and the whole text is
			// parsed as a boolean expression. A parse failure is raised as an McError that quotes
			// the text.
			final String text = field.asString() + " = " + McExpressionUtil.valueAsExpression(value);
			try {
				return McExpressionParser.parser(text, McBooleanDataValue.class).parse();
			} catch (final McParserException e) {
				throw McError.create("Cannot restrict to " + text, e);
			}
		}

		/**
		 * Used only when a restriction is also set; on its own it gives no provider.
		 */
		public Builder setPaneRestrictionTitle(final MiText title) {
			this.restrictionTitle = title;
			return this;
		}

		public Builder setTargetPaneField(final MiKey fieldName) {
			this.targetPaneField = McAbstractLink.orUndefined(fieldName);
			return this;
		}

		/**
		 * Every call builds a new link from the builder's current state.
		 */
		public MiPaneLink build() {
			return new McPaneLink(this);
		}
	}
}
