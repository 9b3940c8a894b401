package com.obdator.security;

// Maps ThreatLevel ordinals to switch case indices.
class ThreatLevelSwitchMap3 {

    /**
     * Indexed by ThreatLevel ordinal. Green gives 1, Yellow 2, Red 3; any other slot holds 0.
     */
    static final int[] $SwitchMap$com$webroot$security$ThreatLevel;

    static {
        $SwitchMap$com$webroot$security$ThreatLevel = new int[com.obdator.security.ThreatLevel.values().length];
        // If a constant is missing at runtime, NoSuchFieldError leaves its slot at 0, so a switch
        // on it takes the default branch.
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$ThreatLevel[com.obdator.security.ThreatLevel.Green.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$ThreatLevel[com.obdator.security.ThreatLevel.Yellow.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$ThreatLevel[com.obdator.security.ThreatLevel.Red.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    ThreatLevelSwitchMap3()
    {
    }
}
