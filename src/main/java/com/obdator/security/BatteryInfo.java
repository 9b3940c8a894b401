package com.obdator.security;

/**
 * Static read-only view of the last battery broadcast; each getter returns an empty string until
 * the first broadcast arrives.
 */
public class BatteryInfo {
    /**
     *
     * @param delegate  BatteryListener delegate.
     */
    public static void setBatteryListener(BatteryListener delegate) {
        // The delegate must also be a Context; passing null unregisters the receiver.
        BatteryReceiver.setDelegate(delegate);
    }

    /**
     *
     * @return  True if battery info is ready to retrieve.
     */
    public static boolean isReady() {
        // Becomes true after the first broadcast and is never reset.
        return BatteryReceiver.isDataReady;
    }

    /**
     *
     * @return  Battery status string.
     */
    public static String getStatus() {
        return BatteryReceiver.statusText;
    }

    /**
     *
     * @return  Battery health string.
     */
    public static String getHealth() {
        return BatteryReceiver.healthText;
    }

    /**
     *
     * @return  Battery level string.
     */
    public static String getLevel() {
        return BatteryReceiver.levelText;
    }

    /**
     *
     * @return  Battery voltage string.
     */
    public static String getVoltage() {
        return BatteryReceiver.voltageText;
    }

    /**
     *
     * @return  Battery temperature string.
     */
    public static String getTemperature() {
        return BatteryReceiver.temperatureText;
    }

    /**
     *
     * @return  Battery technology string.
     */
    public static String getTechnology() {
        return BatteryReceiver.technologyText;
    }
    
}
