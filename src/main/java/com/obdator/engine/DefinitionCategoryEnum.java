package com.obdator.engine;

/**
 * Threat categories. getCategory() is the value stored for a detection (0 stands for clean, so
 * every category is above 0) and the value the cloud reports as malwareType.
 */
public enum DefinitionCategoryEnum {
    Trojan, Adware, SystemMonitor, PUA, Rootkit, Worm, Spyware, PUAAdSDK, Unclassified;

    public int getCategory() {
        return ordinal() + 1;
    }

    /** Potentially unwanted rather than malicious. */
    public boolean isPUA() {
        return this == PUA || this == PUAAdSDK;
    }

    /** The category with that value; Unclassified for an unknown value. */
    public static DefinitionCategoryEnum fromValue(int value) {
        for (DefinitionCategoryEnum category : values()) {
            if (category.getCategory() == value) {
                return category;
            }
        }
        return Unclassified;
    }
}
