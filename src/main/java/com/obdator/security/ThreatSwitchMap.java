/*
 * Maps each ThreatType ordinal to a case number: 1 to 3 for the three listed types and 0 for any
 * other type.
 */
package com.obdator.security;

import com.obdator.engine.url.ThreatType;

class ThreatSwitchMap {
	// Case index for each threat type, indexed by ordinal.
	static final int[] threatTypeCases = new int[ThreatType.values().length];

	static {
		// Each entry is set in its own try, so a missing constant leaves only its own entry at 0.
		try {
			threatTypeCases[ThreatType.KnownBadDomain.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			threatTypeCases[ThreatType.KnownBadPage.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			threatTypeCases[ThreatType.Phishing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
