/*
 * A separator entry in the tray menu, with an empty title, no URI and no children. The private
 * constructor makes INSTANCE the only object of this type, and visitors receive it through
 * visitSeperator.
 */
package com.zalralix.client.common.summary;

import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.net.URI;

public final class McTrayMenuSeperator implements MiTrayMenuNode {

	static public final MiTrayMenuNode INSTANCE = new McTrayMenuSeperator();

	/**
	 * Private, so callers use INSTANCE instead of creating separators.
	 */
	private McTrayMenuSeperator() {

	}

	@Override
	public MiText getTitle() {
		return McText.empty();
	}

	@Override
	public MiOpt<URI> getUri() {
		return McOpt.none();
	}

	@Override
	public MiList<MiTrayMenuNode> getChildren() {
		return McTypeSafe.emptyList();
	}

	@Override
	public void accept(final MiVisitor visitor) {
		visitor.visitSeperator(this);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McTrayMenuSeperator []\n");
		return builder.toString();
	}

}
