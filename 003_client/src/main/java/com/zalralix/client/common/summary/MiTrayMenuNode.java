/*
 * A node of the tray menu tree, with a title, an optional URI and children. accept selects the
 * visitor method by concrete type, so group, link and separator each get their own handler.
 */
package com.zalralix.client.common.summary;

import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.net.URI;

public interface MiTrayMenuNode {

	public interface MiVisitor {
		void visitGroup(McTrayMenuGroup group);

		void visitLink(McTrayMenuLink link);

		void visitSeperator(McTrayMenuSeperator seperator);
	}

	MiText getTitle();

	MiOpt<URI> getUri();

	MiList<MiTrayMenuNode> getChildren();

	void accept(MiVisitor visitor);

}
