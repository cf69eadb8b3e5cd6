// Stand-in for the Eclipse 3.x presentations API's IPresentablePart (not in Eclipse 4): the client uses it only as an adapter key.
package org.eclipse.ui.presentations;

public interface IPresentablePart {
}
