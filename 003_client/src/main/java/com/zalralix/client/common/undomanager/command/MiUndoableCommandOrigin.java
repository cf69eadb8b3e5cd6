package com.zalralix.client.common.undomanager.command;

/**
 * This interface represents the origin of a undoable command, so two different 
 * implementors may hold the origin of an Undoable Command.
 * 
 * Concrete implementions must implement equals() and hashCode()
 * 
 * 
 */
public interface MiUndoableCommandOrigin {

}
