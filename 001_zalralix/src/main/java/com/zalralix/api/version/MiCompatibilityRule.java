package com.zalralix.api.version;

import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * Which client versions a server accepts.
 */
public interface MiCompatibilityRule extends Serializable {

	boolean isCompatible(MiVersion clientVersion);

	MiExplanation explain(MiVersion clientVersion);

	enum MeExplanationType {
		ALLOWED,
		DENIED,
		/** In no allowed range. */
		UNSUPPORTED,
		/** The server names no ranges at all. */
		UNDEFINED
	}

	interface MiExplanation {
		MeExplanationType getType();

		/** The range that decided (allowed or denied). */
		MiOpt<MiVersionRange> getVersionRange();
	}
}
