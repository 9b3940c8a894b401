/*
 * Builds a lookup table from definition category ordinals to small case numbers.
 * ThreatItemDetailsActivity switches on these numbers to pick localized category names and
 * descriptions.
 */
package com.obdator.security;

// Maps DefinitionCategoryEnum ordinals to switch case indices.
class CategorySwitchMap {

    /**
     * Indexed by DefinitionCategoryEnum ordinal. Trojan through Unclassified hold 1 to 9 in the
     * order below, and any constant not listed keeps the array default 0. Both 9 and 0 have no
     * case of their own, so they fall to the generic default branch.
     */
    static final int[] $SwitchMap$com$webroot$engine$DefinitionCategoryEnum;

    static {
        // Sizing from values().length gives one slot per constant, so every ordinal is a valid
        // index.
        $SwitchMap$com$webroot$engine$DefinitionCategoryEnum = new int[com.obdator.engine.DefinitionCategoryEnum.values().length];
        try {
            // Each assignment sits in its own try, so a constant absent from the enum at run time
            // raises NoSuchFieldError for that entry alone. That slot stays 0 and the other slots
            // still load.
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Trojan.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Adware.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.SystemMonitor.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.PUA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Rootkit.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Worm.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Spyware.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.PUAAdSDK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[com.obdator.engine.DefinitionCategoryEnum.Unclassified.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
    }

    CategorySwitchMap()
    {
    }
}
