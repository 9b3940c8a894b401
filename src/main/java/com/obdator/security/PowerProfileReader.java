package com.obdator.security;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class PowerProfileReader
{
   /** Amount of "Idle Power" */
   public static String cpuIdlePower = "cpu.idle";

   /** Amount of "Active Power" */
   public static String cpuActivePower = "cpu.active";

   /** Amount of power used for GPS readings.  Default constant */
   public static String gpsOnPower = "gps.on";

   /** Amount of power used for WiFi access.  Default constant */
   public static String wifiOnPower = "wifi.on";

   /** Amount of power used for a WiFi Burst.  Default constant */
   public static String wifiActivePower = "wifi.active";

   /** Amount of power used for screen brightness.  Default constant */
   public static String screenOnPower = "screen.on";

   /** Maximum Amount of power used for screen brightness.  Default constant */
   public static String screenFullPower = "screen.full";

   /** Amount of power used for due to open mobile radio.  Default constant */
   public static String radioOnPower = "radio.on";

   /** Amount of power used due to an active mobile radio.  Default constant */
   public static String radioActivePower = "radio.active";

   /** Amount of power used due to a scanning mobile radio.  Default constant */
   public static String radioScanningPower = "radio.scanning";

   /** Amount of power used for due to open bluetooth radio.  Default constant */
   public static String bluetoothOnPower = "bluetooth.on";

   /** Amount of power used for due to active bluetooth activity.  Default constant */
   public static String bluetoothAtPower = "bluetooth.at";
   
   private Object profile = null;
   private Method numSpeedStepsMethod = null;
   private Method averagePowerByStepMethod = null;
   private Method averagePowerMethod = null;

   public PowerProfileReader(Context context)
   {
      try
      {
         Class powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
         
         Constructor constructor = powerProfileClass.getConstructor(new Class[] { Context.class });
         profile = constructor.newInstance(context);

         numSpeedStepsMethod = powerProfileClass.getMethod("getNumSpeedSteps");
         averagePowerMethod = powerProfileClass.getMethod("getAveragePower", new Class[] { String.class });
         averagePowerByStepMethod = powerProfileClass.getMethod("getAveragePower", new Class[] { String.class, int.class });

         cpuIdlePower = readPowerConstant(powerProfileClass, "POWER_CPU_IDLE", cpuIdlePower);
         cpuActivePower = readPowerConstant(powerProfileClass, "POWER_CPU_ACTIVE", cpuActivePower);

         gpsOnPower = readPowerConstant(powerProfileClass, "POWER_GPS_ON", gpsOnPower);
         wifiOnPower = readPowerConstant(powerProfileClass, "POWER_WIFI_ON", wifiOnPower);
         wifiActivePower = readPowerConstant(powerProfileClass, "POWER_WIFI_ACTIVE", wifiActivePower);

         screenOnPower = readPowerConstant(powerProfileClass, "POWER_SCREEN_ON", screenOnPower);
         screenFullPower = readPowerConstant(powerProfileClass, "POWER_SCREEN_FULL", screenFullPower);

         radioOnPower = readPowerConstant(powerProfileClass, "POWER_RADIO_ON", radioOnPower);
         radioActivePower = readPowerConstant(powerProfileClass, "POWER_RADIO_ACTIVE", radioActivePower);
         radioScanningPower = readPowerConstant(powerProfileClass, "POWER_RADIO_SCANNING", radioScanningPower);

         bluetoothOnPower = readPowerConstant(powerProfileClass, "POWER_BLUETOOTH_ON", bluetoothOnPower);
         bluetoothAtPower = readPowerConstant(powerProfileClass, "POWER_BLUETOOTH_AT_CMD", bluetoothAtPower);

      } catch (Exception e)
      {
         Logger.error("WebrootSecurity", "PowerProfile exception on create", e);
      }
   }

   private static String readPowerConstant(Class clazz, String fieldName, String defaultValue)
   {
      String value;

      try
      {
         value = (String) (clazz.getField(fieldName).get(null));
      } catch (Exception e)
      {
         Logger.error("WebrootSecurity", "PowerProfile could not extract field: " + fieldName);
         value = defaultValue;
      }

      return value;
   }

   public int getNumSpeedSteps()
   {
      int result = 1;

      try
      {
         result = (Integer) (numSpeedStepsMethod.invoke(profile));
      } catch (Exception e) {}

      return result;
   }

   public double getAveragePower(String type)
   {
      double result = 0;

      try
      {
         result = (Double) (averagePowerMethod.invoke(profile, new Object[] { type }));
      } catch (Exception e) {}

      return result;
   }

   public double getAveragePowerAtStep(String type, int step)
   {
      double result = 0;

      try
      {
         result = (Double) (averagePowerByStepMethod.invoke(profile, new Object[] { type, step }));
      } catch (Exception e) {}

      return result;
   }
}
