package com.zalralix.client.window.gui.local.menu;

import com.zalralix.api.menu.McZalralixMenuNode;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches the non-group menu nodes whose name or title matches the filter words
 */
public class McWorkspaceNameMenuFilter extends McAbstractMenuFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceNameMenuFilter.class);

	@Override
	protected boolean filterMatch(Viewer viewer, Object element) {
		// The cast throws for anything that is not a menu node, so the viewer must only hold menu
		// nodes.
		final McZalralixMenuNode menuNode = convertObjectToMenuNode(element);
		//weed out group menu nodes
		if(menuNode.isGroup()) {
			return false;
		}
		
		//look in the menu node name
		final String workspaceName = menuNode.getName().toString();
		// The title is only read when the name does not match.
		if(wordMatches(workspaceName)) {
			return true;
		}
		
		//look in the menu node title
		final String workspaceTitle = menuNode.getAttributes().getTitle().toString();
		return wordMatches(workspaceTitle);
	}
	
	private McZalralixMenuNode convertObjectToMenuNode(Object menuNodeAsObject) {
		if(menuNodeAsObject instanceof McZalralixMenuNode) {
			return (McZalralixMenuNode)menuNodeAsObject;
		} 
		if(logger.isErrorEnabled()) {
			logger.error("Menu node of incorrect type. Type is {}", menuNodeAsObject.getClass());
		}
		// Logged and then thrown, so a wrong element type aborts filtering instead of just hiding
		// that element.
		throw McError.create("Menu node of incorrect type. Type is " + menuNodeAsObject.getClass());
	}

}
