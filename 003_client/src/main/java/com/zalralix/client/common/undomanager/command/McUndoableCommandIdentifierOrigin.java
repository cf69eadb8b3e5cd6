/*
 * Wraps an identifier as a command origin, and takes its hash code and string form from that
 * identifier.
 */
package com.zalralix.client.common.undomanager.command;

import com.zalralix.util.MiIdentifier;

/**
 * This class represents the origin of a undoable command
 * 
 */
public class McUndoableCommandIdentifierOrigin implements MiUndoableCommandOrigin {
	/**
	 * The id is never checked for null here, and both hashCode and toString dereference it, so a
	 * null id makes both of them throw.
	 */
	private final MiIdentifier id;

	public McUndoableCommandIdentifierOrigin(final MiIdentifier id) {
		this.id = id;
	}
	
	public MiIdentifier getId() {
		return id;
	}

	@Override
	public boolean equals(final Object obj) {
		if(obj instanceof McUndoableCommandIdentifierOrigin) { 
			McUndoableCommandIdentifierOrigin other = (McUndoableCommandIdentifierOrigin)obj; 
			if(this.id == other.id){
				return true;
			}
			return false;
		}  else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("McUndoableCommandIdentifierOrigin").append(" : id = ").append(getId().toString());
        return sb.toString();
	}
}
