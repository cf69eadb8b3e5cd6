/*
 * Holds the three values that identify a window to the client window model: a plugin id, a window
 * name key and a base title text. They are fixed at construction and read back through the
 * getters. equals and hashCode both cover all three fields, so two instances built from equal
 * values compare and hash alike.
 */
package com.zalralix.client.windows.common.local.framework;

import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.eclipse.MiPluginId;

public class McWindowFrameworkData implements MiWindowModel4Client.MiWindowFrameworkData {

	private final MiPluginId pluginId;
	private final MiKey windowName;
	private final MiText windowBaseTitle;

	public McWindowFrameworkData(final MiPluginId pluginId, final MiKey windowName, final MiText windowBaseTitle) {
		this.pluginId = pluginId;
		this.windowName = windowName;
		this.windowBaseTitle = windowBaseTitle;
	}

	@Override
	public MiPluginId getPluginId() {
		return pluginId;
	}

	@Override
	public MiKey getWindowName() {
		return windowName;
	}

	@Override
	public MiText getWindowBaseTitle() {
		return windowBaseTitle;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0, matching equals, which treats two nulls as equal; the field
		// order here only affects the hash value, not equality.
		result = prime * result + ((pluginId == null) ? 0 : pluginId.hashCode());
		result = prime * result + ((windowBaseTitle == null) ? 0 : windowBaseTitle.hashCode());
		result = prime * result + ((windowName == null) ? 0 : windowName.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class, in either direction.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McWindowFrameworkData other = (McWindowFrameworkData)obj;
		if (pluginId == null) {
			if (other.pluginId != null) {
				return false;
			}
		} else if (!pluginId.equalsTS(other.pluginId)) {
			return false;
		}
		if (windowBaseTitle == null) {
			if (other.windowBaseTitle != null) {
				return false;
			}
		} else if (!windowBaseTitle.equalsTS(other.windowBaseTitle)) {
			return false;
		}
		if (windowName == null) {
			if (other.windowName != null) {
				return false;
			}
		} else if (!windowName.equalsTS(other.windowName)) {
			return false;
		}
		return true;
	}

}
