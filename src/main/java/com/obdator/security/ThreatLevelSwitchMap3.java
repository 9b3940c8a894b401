package com.obdator.security;

// Maps AppTheme ordinals to switch case indices.
class ThreatLevelSwitchMap3 {

    /**
     * Indexed by AppTheme ordinal. Green gives 1, Yellow 2, Red 3; any other slot holds 0.
     */
    static final int[] $SwitchMap$com$webroot$security$AppTheme;

    static {
        $SwitchMap$com$webroot$security$AppTheme = new int[com.obdator.security.AppTheme.values().length];
        // If a constant is missing at runtime, NoSuchFieldError leaves its slot at 0, so a switch
        // on it takes the default branch.
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$AppTheme[com.obdator.security.AppTheme.Green.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$AppTheme[com.obdator.security.AppTheme.Yellow.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThreatLevelSwitchMap3.$SwitchMap$com$webroot$security$AppTheme[com.obdator.security.AppTheme.Red.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    ThreatLevelSwitchMap3()
    {
    }
}
