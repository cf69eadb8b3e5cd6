package com.zalralix.layout;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * How a ruler sits in its parent, as the ruler layout of the GUI needs it.
 */
public final class McLayoutUtil {

	private McLayoutUtil() {
	}

	/**
	 * The ruler's tab stops that align with the parent's, ascending; always 0 and the last.
	 */
	public static MiList<Integer> exposedAndConnectedTabStopPositions(final McRuler ruler) {
		return McTypeSafe.createArrayList(ruler.getConnections().keySet());
	}

	/**
	 * The parent's tab stops those align with, in the same order.
	 */
	public static MiList<Integer> connectedTabStopPositionsInParentRuler(final McRuler ruler) {
		return McTypeSafe.createArrayList(ruler.getConnections().values());
	}

	public static int parentRelativeStartPosition(final McRuler ruler) {
		return ruler.getStartInParent();
	}

	public static int parentRelativeSpan(final McRuler ruler) {
		return ruler.getSpanInParent();
	}
}
