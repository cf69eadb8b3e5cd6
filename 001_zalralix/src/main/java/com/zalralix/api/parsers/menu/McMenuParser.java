/*
 * Parses menu XML into a tree of menu nodes and records which items ask to start automatically.
 * parse builds the root node from the document element. addChildren then recurses through group
 * elements, adding a sub node for each group or item; items marked autostart also yield workspace
 * links. Those links live on the parser instance and are replaced on each parse, so
 * getAutoStartLinks reflects the most recent call.
 */
package com.zalralix.api.parsers.menu;

import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.McMenuItemAttributes;
import com.zalralix.api.menu.McZalralixMenuNode;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a menu:
 *
 * <pre>
 * &lt;menu title="Main"&gt;
 *   &lt;group name="sales" title="Sales" icon="folder"&gt;
 *     &lt;item name="orders" workspace="Orders" title="Orders" icon="order" plugin="..." autostart="true"/&gt;
 *   &lt;/group&gt;
 * &lt;/menu&gt;
 * </pre>
 *
 * Groups nest; name defaults to the workspace (items) or title (groups).
 */
public final class McMenuParser implements MiMenuParser {

	/**
	 * Filled by addChildren during parse and cleared at the start of each parse.
	 */
	private final List<MiWorkspaceLink> autoStartLinks = new ArrayList<>();

	private McMenuParser() {
	}

	public static MiMenuParser create() {
		return new McMenuParser();
	}

	@Override
	public MiOpt<MiZalralixMenuNode> parse(final MiMenuSpec menuSpec, final MiEvaluationContext context) {
		// Cleared before the blank check, so an empty spec also leaves no links from an earlier
		// menu.
		this.autoStartLinks.clear();
		final String xml = menuSpec.getMenuXml();
		// Blank or missing XML means no menu rather than an error.
		if(xml == null || xml.trim().isEmpty()) {
			return McOpt.none();
		}
		final Element root;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// A document carrying a DOCTYPE declaration is refused and surfaces as an invalid
			// menu.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch(final ParserConfigurationException | SAXException | IOException e) {
			throw McError.create("Invalid menu", e);
		}
		// Whatever the root element's tag, its attributes describe the root node, which takes the
		// fixed root node name.
		final McZalralixMenuNode rootNode = (McZalralixMenuNode)McZalralixMenuNode.createRootMenuNode(
				attributes(root, McZalralixMenuNode.ROOT_NODE_NAME, McMenuItemAttributes.MenuType.GROUP));
		addChildren(rootNode, root);
		return McOpt.opt(rootNode);
	}

	private void addChildren(final McZalralixMenuNode parent, final Element element) {
		// Text, comment and other non-element nodes between tags are skipped.
		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(!(child instanceof Element)) {
				continue;
			}
			final Element e = (Element)child;
			if("group".equals(e.getTagName())) {
				// A group's name falls back to its title, then to the empty string.
				final MiKey name = McKey.key(attribute(e, "name", attribute(e, "title", "")));
				// Only groups recurse; elements inside an item are not read.
				addChildren(parent.addSubNode(name, attributes(e, name, McMenuItemAttributes.MenuType.GROUP)), e);
			} else if("item".equals(e.getTagName())) {
				final MiKey name = McKey.key(attribute(e, "name", attribute(e, "workspace", "")));
				final McMenuItemAttributes attributes = attributes(e, name, McMenuItemAttributes.MenuType.ITEM);
				parent.addSubNode(name, attributes);
				// Boolean.parseBoolean accepts "true" in any letter case; any other value, or a
				// missing attribute, means false.
				if(Boolean.parseBoolean(attribute(e, "autostart", "false"))) {
					this.autoStartLinks.add(new McWorkspaceLink.Builder(attributes.getWorkspaceName()).setTitle(attributes.getTitle())
							.setIconName(attributes.getIcon()).setPluginId(attributes.getPluginId()).build());
				}
			} else {
				// Any tag other than group or item aborts the whole parse.
				throw McError.create("Unknown menu element: " + e.getTagName());
			}
		}
	}

	/**
	 * An attribute that is absent or empty becomes undefined in the result.
	 */
	private static McMenuItemAttributes attributes(final Element e, final MiKey name, final McMenuItemAttributes.MenuType type) {
		final String workspace = attribute(e, "workspace", "");
		final String title = attribute(e, "title", "");
		final String icon = attribute(e, "icon", "");
		final String plugin = attribute(e, "plugin", "");
		return new McMenuItemAttributes(name, workspace.isEmpty() ? McKey.undefined() : McKey.key(workspace),
				title.isEmpty() ? McText.undefined() : McText.text(title), icon.isEmpty() ? McKey.undefined() : McKey.key(icon), type,
				plugin.isEmpty() ? McPluginId.undefined() : McPluginId.create(plugin));
	}

	/**
	 * hasAttribute tells absent from empty. An item with name="" and workspace="Orders" therefore
	 * keeps the empty name instead of falling back to Orders.
	 */
	private static String attribute(final Element e, final String name, final String orElse) {
		return e.hasAttribute(name) ? e.getAttribute(name) : orElse;
	}

	@Override
	public List<MiWorkspaceLink> getAutoStartLinks() {
		// Returns a copy, so the caller's list survives the next parse clearing this one.
		return new ArrayList<>(this.autoStartLinks);
	}
}
