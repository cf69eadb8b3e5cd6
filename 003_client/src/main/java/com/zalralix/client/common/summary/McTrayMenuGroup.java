/*
 * A tray menu node that has a title and child nodes but no URI of its own, with children kept in
 * the order the builder received them. accept calls the visitor's group method, which can then
 * walk getChildren. EMPTY, a group with an empty title and no children, is the default node in
 * McContentSummary.Builder.
 */
package com.zalralix.client.common.summary;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.net.URI;

public final class McTrayMenuGroup implements MiTrayMenuNode {

	static public class Builder implements MiBuilder<MiTrayMenuNode> {

		private final MiText theTitle;
		private final MiList<MiTrayMenuNode> theChildren = McTypeSafe.createArrayList();

		public Builder(final MiText title) {
			this.theTitle = title;
		}

		/**
		 * Appends after any children added by earlier calls.
		 */
		public Builder addChildren(final MiList<MiTrayMenuNode> children) {
			this.theChildren.addAll(children);
			return this;
		}

		@Override
		public MiTrayMenuNode build() {
			return new McTrayMenuGroup(this);
		}

	}

	static public final MiTrayMenuNode EMPTY = new Builder(McText.empty()).build();
	private final MiText title;
	private final MiList<MiTrayMenuNode> children;

	private McTrayMenuGroup(final Builder builder) {
		this.title = builder.theTitle;
		// Takes the builder's list itself, so children added to that builder later also appear
		// here.
		this.children = builder.theChildren;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public MiOpt<URI> getUri() {
		// A group never carries a URI; only link nodes can have one.
		return McOpt.none();
	}

	@Override
	public MiList<MiTrayMenuNode> getChildren() {
		return this.children;
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.visitGroup(this);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McTrayMenuGroup [title=");
		builder.append(this.title);
		builder.append(", children=");
		builder.append(this.children);
		builder.append("]");
		return builder.toString();
	}

}
