/*
 * Estimates battery drain per app and per hardware component from BatteryStatsWrapper counters and
 * PowerProfileReader power figures. initialize creates the single instance once, and each
 * getStatsList call swaps in a fresh stats source and rebuilds the list. App entries go first
 * because the wifi entry subtracts running time that the app pass adds to cellTimeTotal.
 * buildStats then turns amounts into percentages, folds entries under 0.1% into a trailing misc
 * entry, and publishes the total, duration and on-battery flag in static fields.
 * PowerConnectedReceiver passes each rebuilt list to UsageHistory.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BatteryStats {
   
   /**
    * Set once by initialize and never cleared here; the static entry points check it through
    * isInitialized.
    */
   private static BatteryStats instance = null;
   
   public static boolean isInitialized() {
      boolean result = false;
      if (instance != null)
         result = true;
      return result;
   }
   
   /**
    * A null context or a second call is ignored, so the first context given stays in use.
    */
   public static void initialize(Context context) {
      if (context != null && !isInitialized()) {
         instance = new BatteryStats(context);
      }
   }
   
   /**
    * These three getters read straight from UsageHistory and don't need an instance.
    */
   public static TreeMap getTimeMap() {
      return UsageHistory.getTopConsumers();
   }
   
   public static TreeMap getAppMap() {
      return UsageHistory.getSignificantConsumers();
   }
   
   public static double getTotalCapacity() {
      return UsageHistory.getTotalUsage();
   }
   
   /**
    * Assigned by the constructor through this.context, so the instance and static helpers such as
    * getStringOrDefault share it.
    */
   static Context context = null;
   
   private static PowerProfileReader powerProfile = null;
   private static BatteryStatsWrapper statsSource = null;
   
   /**
    * Wifi running time charged to apps during the current build, in ms. buildStats resets it and
    * addWifiEntry subtracts it from the global figure.
    */
   private static long cellTimeTotal = 0;
   
   private int statsType = MODE_ALL;
   
   /**
    * Largest single entry amount and the sum of all amounts in the current build. Both are kept by
    * addEntry and feed the two percentages.
    */
   private double maxEntryPower = 1.0;
   private double totalPowerSum = 0.0;
   
   public static int MODE_NONE = 0, MODE_BRIEF = 1, MODE_LONG = 2, MODE_ALL = 3; 
 
   
   /**
    * Results of the latest build, read through the synchronized getters below.
    */
   private static double lastTotalMah = 0.0;
   private static boolean isDataValid = false;
   private static long statsTimeSeconds = 0;
   
   
   
   /**
    * Returns an average charge per byte of traffic by weighting the mobile and wifi per-byte costs
    * by their byte counts. Wifi bytes are all bytes less mobile bytes. Example: 1000 mobile and
    * 3000 wifi bytes give (mobileCost*1000 + wifiCost*3000)/4000. With no traffic at all the
    * result is 0.
    */
   private double computeAverageCurrent() {
      double mahWifiActive = powerProfile.getAveragePower(PowerProfileReader.wifiActivePower) / 3600; 
      double mahRadioActive = powerProfile.getAveragePower(PowerProfileReader.radioActivePower) / 3600;
      
      long radioMobileDataBytes = statsSource.getMobileBytesReceived(statsType);
      long radioMobileTxBytes = statsSource.getMobileBytesSent(statsType);
      radioMobileDataBytes += radioMobileTxBytes;
      long radioWifiDataBytes = statsSource.getTotalBytesReceived(statsType) + statsSource.getTotalBytesSent(statsType) - radioMobileDataBytes;
      long radioDataUptime = statsSource.getRadioDataUptime()/1000;

      // Mobile cost per byte is derived from the observed mobile rate, or from the fixed 200000
      // figure when radio uptime is 0 or the observed rate is below 8. That figure divided by 8 gives 25000.
      long mobileRate = (radioDataUptime != 0) ? (8 * radioMobileDataBytes * 1000 / radioDataUptime) : 0;
      double mobileActivePerMs = mahRadioActive / (((mobileRate >= 8) ? mobileRate : 200000) / 8);

      double ampCurrent;
      if (radioMobileDataBytes + radioWifiDataBytes != 0) {
         ampCurrent = (mobileActivePerMs * radioMobileDataBytes + 
                                                 (mahWifiActive / 125000.0) * radioWifiDataBytes) / (radioMobileDataBytes + radioWifiDataBytes);
      } else {
         ampCurrent = 0.0;
      }
      
      return ampCurrent;
   }
   
   /**
    * For each uid, sums CPU, traffic, wifi-running and sensor costs into one power figure, and
    * adds an APP entry only when that figure is non-zero.
    */
   private void addAppEntries(List statList) {
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      
      int which = statsType;
      int N = powerProfile.getNumSpeedSteps();
      double[] powerCpuNormal = new double[N];
      long[] cpuSpeedStepTimes = new long[N];
      for (int p = 0; p < N; p++) {
         powerCpuNormal[p] = powerProfile.getAveragePowerAtStep(PowerProfileReader.cpuActivePower, p);
      }

      double ampCurrent = computeAverageCurrent();
      // elapsedRealtime is in ms, so multiplying by 1000 gives the µs value passed as the current
      // time.
      long currentTimeUs = SystemClock.elapsedRealtime() * 1000;

      long uSecTime = statsSource.getBatteryRealtime(currentTimeUs, which);

      SparseArray uidStats = statsSource.getUidStats();
      // A null uid table yields no app entries.
      int NU = (uidStats == null) ? 0 : uidStats.size();

      for (int iu = 0; iu < NU; iu++) {
         Object uid = uidStats.valueAt(iu);

         double power = 0.0;
         Map processStats = statsSource.getProcessStats(uid);
         long cpuTime = 0;
         long cpuFgTime = 0;
         long appLogicalWakelockTime = 0;
         double appCpuPower = 0.0;
         long appWakelockTime = 0;
         String appName = null;
         int uidId = statsSource.getUidId(uid);
         double maxCpuPower = 0.0;

         if (processStats.size() > 0) {
            Iterator it2 = processStats.entrySet().iterator();

            while (it2.hasNext()) {
               Map.Entry processEntry = (Map.Entry) it2.next();
               Object ps = processEntry.getValue();
               long userTime = statsSource.getUserTime(ps, which);
               long systemTime = statsSource.getSystemTime(ps, which);
               long foregroundTime = statsSource.getForegroundTime(ps, which);
               cpuFgTime += foregroundTime * 10;  // convert to millis
               long tmpCpuTime = (userTime + systemTime) * 10;  // convert to millis

               int totalTimeAtSpeeds = 0;

               // Get the total first.
               for (int step = 0; step < N; step++) {
                  cpuSpeedStepTimes[step] = statsSource.getTimeAtCpuSpeedStep(ps, step, which);
                  totalTimeAtSpeeds += cpuSpeedStepTimes[step];
               }

               // With no speed-step time recorded, the divisor becomes 1. Every ratio is then 0
               // and the process adds no CPU power, instead of dividing by zero.
               if (totalTimeAtSpeeds == 0) {
                  totalTimeAtSpeeds = 1;
               }

               // Then compute the ratio of time spent at each speed
               double processPower = 0.0;
               // Example: two steps with times 3 and 1 and 100 ms of CPU give 75*power[0] +
               // 25*power[1].
               for (int step = 0; step < N; step++) {
                  double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                  processPower += ratio * tmpCpuTime * powerCpuNormal[step];
               }

               cpuTime += tmpCpuTime;
               appCpuPower += processPower;

               // The app takes the name of its most CPU-costly process and prefers names not
               // starting with "*". The first process is always taken, and a "*" name is replaced
               // by whichever process comes next. After that, only a costlier non-"*" process
               // wins.
               if (appName == null || appName.startsWith("*")) {
                  maxCpuPower = processPower;
                  appName = (String) processEntry.getKey();
                  uidId = statsSource.getUidId(uid);
               } else {
                  if (maxCpuPower < processPower && !((String) processEntry.getKey()).startsWith("*")) {
                     maxCpuPower = processPower;
                     appName = (String) processEntry.getKey();
                     uidId = statsSource.getUidId(uid);
                  }
               }
            }
         }

         if (cpuFgTime > cpuTime) {
            cpuTime = cpuFgTime;  // Statistics may not have been gathered yet.
         }

         // CPU cost is ms times power, so dividing by 1000 scales it the same way as the wifi and
         // sensor terms.
         power += appCpuPower / 1000;

         // Add cost of data traffic
         long tcpBytesReceived = statsSource.getTcpBytesReceived(uid, statsType);
         long tcpBytesSent = statsSource.getTcpBytesSent(uid, statsType);
         // Each byte sent or received costs the average from computeAverageCurrent.
         power += (tcpBytesReceived + tcpBytesSent) * ampCurrent;

         // Add cost of keeping WiFi running
         appWakelockTime = statsSource.getUidWifiRunningTime(uid, uSecTime, which) / 1000;
         // Added here so addWifiEntry can leave this time out of the global wifi entry.
         cellTimeTotal += appWakelockTime;
         power += (appWakelockTime
             * powerProfile.getAveragePower(PowerProfileReader.wifiOnPower)) / 1000;

         // Add cost of sensor usage
         Map sensorStats = statsSource.getSensorStats(uid);
         long sensorTime = 0;
         Iterator sensorIt = sensorStats.entrySet().iterator();
         while (sensorIt.hasNext()) {
            Map.Entry sensorEntry = (Map.Entry) sensorIt.next();
            Object sensor = sensorEntry.getValue();
            int sensorHandle = statsSource.getSensorHandle(sensor);
            sensorTime = statsSource.getSensorTime(sensor, uSecTime, which);

            double multiplier = 0;
            // GPS is charged at the profile's GPS power, and its time becomes the app's GPS time.
            // Other sensors use the power the SensorManager reports, and a handle it doesn't know
            // costs nothing.
            if (sensorHandle == statsSource.gpsSensorHandle) {
               multiplier = powerProfile.getAveragePower(PowerProfileReader.gpsOnPower);
               appLogicalWakelockTime = sensorTime;
            } else {
               Sensor s = sensorManager.getDefaultSensor(sensorHandle);
               if (s != null) {
                  multiplier = s.getPower();
               }
            }

            power += (multiplier * sensorTime) / 1000;
         }

         if (power != 0) {
            // An app seen only through traffic or sensors has no process name; its uid's package names it.
            if (appName == null) {
               String[] packages = context.getPackageManager().getPackagesForUid(uidId);
               appName = (packages != null && packages.length > 0) ? packages[0] : Integer.toString(uidId);
            }
            // addAppEntry stores cpuTime in the entry's wakelock slot and cpuFgTime in its
            // screenOnTime slot.
            addAppEntry(statList, appName, power, cpuTime, appLogicalWakelockTime, cpuFgTime, uidId);
         }
      }
   }
  
   /**
    * Every system entry reads the same battery-realtime instant, taken here.
    */
   private void addSystemEntries(List statList) { 
      long currentTimeUs = SystemClock.elapsedRealtime() * 1000;
      long uSecTime =  statsSource.getBatteryRealtime(currentTimeUs, statsType);
      // Add phone usage
      addPhoneEntry(statList,uSecTime);
           
      // Add screen usage
      addScreenEntry(statList,uSecTime);
      
      // Add wifi entry
      addWifiEntry(statList, uSecTime);
            
      // Add bluetooth
      addBluetoothEntry(statList, uSecTime);
     
      // Idle time
      addIdleEntry(statList, uSecTime);
   
      // Add cell standby
      addCellEntry(statList, uSecTime);
   }

   private void addPhoneEntry(List statList, long uSecNow) { 
     long phoneOnTimeMs = statsSource.getPhoneOnTime(uSecNow, statsType) / 1000;
     // Phone-on time is charged at the radio's active power, per second.
     double phoneOnPower = powerProfile.getAveragePower(PowerProfileReader.radioActivePower) * phoneOnTimeMs / 1000;
     addTypedEntry(statList, PowerComponent.PHONE, phoneOnTimeMs, phoneOnPower);
   }
   
   private void addScreenEntry(List statList, long uSecNow) {
      long screenOnTimeMs = statsSource.getScreenOnTime(uSecNow, statsType) / 1000; 
      double power = screenOnTimeMs * powerProfile.getAveragePower(PowerProfileReader.screenOnPower);
      double screenFullPower = powerProfile.getAveragePower(PowerProfileReader.screenFullPower);
       
      for (int i = 0; i < statsSource.screenBrightnessBins; i++) {
         // Each brightness bin is charged at its midpoint share of full-screen power. With 5 bins,
         // bin 0 costs 0.1 and bin 4 costs 0.9 of full power per ms.
         double screenBinPower = screenFullPower * (i + 0.5f)
             / statsSource.screenBrightnessBins;
         long brightnessTime = statsSource.getScreenBrightnessTime(i, uSecNow, statsType) / 1000;
         power += screenBinPower * brightnessTime;
      }
      power /= 1000; // To seconds
      addTypedEntry(statList, PowerComponent.SCREEN,  screenOnTimeMs, power);
   }
   
   private void addCellEntry(List statList, long uSecNow) {
      double power = 0.0;
      long signalTimeMs = 0;
      int BINS = statsSource.signalStrengthBins;
      
      for (int i = 0; i < BINS; i++) {
         long strengthTimeMs = statsSource.getPhoneSignalStrengthTime(i, uSecNow, statsType) / 1000;
         // strengthTimeMs / 1000 is long division, so each bin counts whole seconds: 1999 ms
         // counts as 1 s.
         power += strengthTimeMs /1000 * powerProfile.getAveragePowerAtStep(PowerProfileReader.radioOnPower, i);
         signalTimeMs += strengthTimeMs;
      }
     
      long scanningTimeMs = statsSource.getPhoneScanningTime(uSecNow, statsType) / 1000;
      power += scanningTimeMs / 1000 * powerProfile.getAveragePower(PowerProfileReader.radioScanningPower);
      UsageEntry cellEntry = addTypedEntry(statList, PowerComponent.CELL, signalTimeMs, power);
      if (signalTimeMs != 0) {
         // percentC is the share of signal time spent in bin 0. Example: 30 s in bin 0 out of 120
         // s gives 25.0.
         cellEntry.percentC = statsSource.getPhoneSignalStrengthTime(0, uSecNow, statsType) / 1000 * 100.0 / signalTimeMs;
      }
   }

   private void addWifiEntry(List statList, long uSecNow) {

       long wifiOnTimeMs = statsSource.getWifiOnTime(uSecNow, statsType) / 1000;
       long globalTimeMs = statsSource.getGlobalWifiRunningTime(uSecNow, statsType) / 1000;

       // Running time already charged to apps is left out
       globalTimeMs -= cellTimeTotal;
       // If apps were charged more than the global running time, the remainder is clamped to 0
       // instead of going negative.
       if (globalTimeMs < 0 ) {
          globalTimeMs = 0;
       }

       // WiFi on-time is weighted with zero
       double wifiPower = (((0 * wifiOnTimeMs * powerProfile.getAveragePower(PowerProfileReader.wifiOnPower))
           + (globalTimeMs * powerProfile.getAveragePower(PowerProfileReader.wifiOnPower)))) / 1000;
       addTypedEntry(statList, PowerComponent.WIFI, globalTimeMs, wifiPower);
   }
   private void addIdleEntry(List statList, long uSecNow) {
      // Idle time is battery realtime minus screen-on time, and both stay in µs until the ms
      // conversion.
      long uSecSinceStart = uSecNow - statsSource.getScreenOnTime(uSecNow, statsType);
      long timeSinceStart = uSecSinceStart / 1000; // uS to ms;
      double power = 0;
      double idlePower = (timeSinceStart 
          * powerProfile.getAveragePower(PowerProfileReader.cpuIdlePower)) / 1000;
      power += idlePower;
      addTypedEntry(statList, PowerComponent.IDLE, timeSinceStart, power);
   }
  
   private void addBluetoothEntry(List statList, long uSecNow) {
      long btOnTimeMs = statsSource.getBluetoothOnTime(uSecNow, statsType) / 1000;
      double btPower = btOnTimeMs * powerProfile.getAveragePower(PowerProfileReader.bluetoothOnPower)
          / 1000;
      // Each ping adds bluetoothAtPower/1000 on top of the on-time cost.
      int btPingCount = statsSource.getBluetoothPingCount();
      btPower += (btPingCount
          * powerProfile.getAveragePower(PowerProfileReader.bluetoothAtPower)) / 1000;
      addTypedEntry(statList, PowerComponent.BLUETOOTH, btOnTimeMs, btPower);
   }
      
   /**
    * On each broadcast it receives, creates the instance if needed and records a freshly built
    * list in UsageHistory.
    */
   public static class PowerConnectedReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         BatteryStats.initialize(context);
         BatteryStats.refreshEntries(BatteryStats.getStatsList());
      }
   }
   
   /**
    * Nothing is recorded without an instance; in that case getStatsList has returned an empty
    * list.
    */
   private static void refreshEntries(List statList) {
       if ( isInitialized() ) {
          UsageHistory.recordUsage(statList);
       }
   }
   
   
   /**
    * Synchronized so that two rebuilds don't interleave on the shared static fields. Before
    * initialize has run, it returns an empty list.
    */
   public static synchronized List getStatsList() {
      List statList = new ArrayList();
      if (isInitialized()) {
         // A fresh stats source for every update
         statsSource = new BatteryStatsWrapper();
         statList = instance.buildStats(MODE_ALL);
      }
      return statList;
   }
   
   static synchronized double getLastTotalMah() {
      return lastTotalMah;
   }
   
   static synchronized boolean getDataValid() {
      return isDataValid;
   }
   
   static synchronized long getDurationSeconds() {
      return statsTimeSeconds;
   }
   
  
   private static void initDataSources() {
      UsageHistory.loadUsage();
   }
  
   
  /**
   * Stores the context in the static field, reads the power profile, and loads the saved usage
   * history.
   */
  private BatteryStats(Context context) {
    this.context = context;
    powerProfile = new PowerProfileReader(context);
    initDataSources();
    Logger.verbose("ExampleGuard", "BatteryStats helper class created");
  }
  
  /**
   * An unrecognized mode leaves the previous statsType in place. The totals and cellTimeTotal are
   * reset first, because addEntry and addAppEntries add into them.
   */
  private List buildStats(int mode) {
    // Filter the various modes.
    if ( mode == MODE_NONE || mode == MODE_BRIEF || mode == MODE_LONG || mode == MODE_ALL )
       statsType = mode;
    
  	maxEntryPower = 0.0;
    totalPowerSum = 0.0;
    cellTimeTotal = 0;
  
    List statList = new ArrayList();
    addAppEntries(statList);
    addSystemEntries(statList);
    
    long currentTimeUs = SystemClock.elapsedRealtime() * 1000;
    long uSecTime = statsSource.getBatteryRealtime(currentTimeUs, statsType);
    long timeSeconds = uSecTime / 1000;
    statsTimeSeconds = timeSeconds;
    // Example: a powerSum of 36 gives 10 mAh.
    lastTotalMah = toMilliAmpHours(totalPowerSum); 
    
    // Data is only valid while on battery
    isDataValid = statsSource.isOnBattery();
    
    // Sorted before the percentage pass, by UsageEntry's own ordering.
    Collections.sort(statList);
    
    double miscPowerSum = 0.0;
    double miscPercentSum = 0.0;
    
    for(Iterator iter = statList.iterator(); iter.hasNext();) {
        UsageEntry entry = (UsageEntry) iter.next();
        
        // percentB is the entry's share of the total. Entries below 0.1% are removed, and their
        // shares are summed into the misc entry.
        entry.percentB = (totalPowerSum > 0)? entry.amount/totalPowerSum*100 : 0;
        
        if (entry.percentB < 0.1) {
           miscPowerSum += (maxEntryPower > 0)? 100*entry.amount/maxEntryPower : 0;
           miscPercentSum += entry.percentB;
           iter.remove();
        } else {
           // percentA is measured against the largest entry, so that entry gets 100.
           entry.percentA = (maxEntryPower > 0) ? (100 * entry.amount / maxEntryPower) : 0;

           // Component entries get their display names only here, replacing the placeholder set by
           // addTypedEntry. Any app entry with uid 0 is renamed whatever its process name.
           switch (entry.source) {
           case APP:
              if (entry.uid == 0) {
                 entry.name = "Android OS";
              } else if ("mediaserver".equals(entry.name)) {
                 entry.name = "Mediaserver";
              } else if ("system".equals(entry.name)) {
                 entry.name = "Android System";
              }
              break;

           case BLUETOOTH:
              entry.name = "Bluetooth";
              break;
              
           case CELL:
              entry.name = "Cell Standby";
              break;
              
           case IDLE:
              entry.name = "Phone Idle";
              break;
              
           case PHONE:
              entry.name = "Phone";
              break;
              
           case SCREEN:
              entry.name = "Display";
              break;
              
           case WIFI:
              entry.name = "WiFi";
              break;

           default:
              break;
              
           }
        }
     }
    
    // Added after the pass with amount 0, so it changes neither the total nor the maximum. It is
    // always present and always last, even when nothing was folded into it.
    UsageEntry miscEntry = addEntry(statList, "Misc usage", PowerComponent.MISC, 0.0, 0, 0, 0, 0, 0);
    miscEntry.percentB = miscPercentSum;
    miscEntry.percentA = miscPowerSum;
    
    return statList;
  }
  
  /**
   * Falls back to the default when no context is set, when the lookup throws, or when it returns
   * null.
   */
  private static String getStringOrDefault(int resourceId, String defaultValue) {
     String value = null;
     if (context != null) {
        try {
           value = context.getString(resourceId);
        } catch (Exception e) {
           // ignored
        }
        
        if (value != null) {
           return value;
        }
     }
     return defaultValue;
  }
  
  /**
   * Takes ms and truncates to whole seconds. Example: 3725000 ms is 3725 s, then 62 min 5 s, then
   * 1 h 2 min 5 s, printed with the hms pattern. The tests are strict, so exactly 60 s prints as
   * seconds and exactly 60 min prints as minutes.
   */
  static String formatDuration(final long duration) {
     String result;
     long seconds = duration / 1000;
     if (seconds > 60) {
        long minutes = seconds/60;
        seconds = seconds - minutes * 60;
        if (minutes > 60) {
           long hours = minutes / 60;
           minutes = minutes - hours * 60;
           
           result = String.format(getStringOrDefault(R.string.battery_fmt_time_hms, "%dh %dm %ds"), hours, minutes, seconds);
        } else {
           result = String.format(getStringOrDefault(R.string.battery_fmt_time_ms, "%dm %ds"), minutes, seconds);
        }
     } else {
        result = String.format(getStringOrDefault(R.string.battery_fmt_time_s, "%ds"), seconds);
     }

     return result;
  }
  
  static double toMilliAmpHours(double powerSum) {
     return powerSum * 1000 / 3600;
  }
  
  /**
   * A null amount prints as 0.00, and the decimal format follows the default locale.
   */
  private static String formatPercent(Double amount) {
     if (amount == null) {
        amount = 0.0d;
     }
     return String.format("%.2f", amount);
  }
  
  /**
   * Every entry passes through here, so maxEntryPower and totalPowerSum cover the whole list
   * before buildStats computes percentages.
   */
  private UsageEntry addEntry(List statList, String name, PowerComponent source, double amount, long time, 
        long wakelock, long gpsTime, long screenOnTime, int uid) {
     if (amount > maxEntryPower) {
        maxEntryPower = amount;
     }
    
     totalPowerSum += amount;
    
     UsageEntry entry = new UsageEntry(name, source, amount, time, wakelock, gpsTime, screenOnTime, uid);
     statList.add(entry);
     return entry;
  }

  /**
   * buildStats overwrites the placeholder name of every component entry it keeps.
   */
  private UsageEntry addTypedEntry(List statList, PowerComponent source, long time, double power) {
     return addEntry(statList, "miscEntry", source, power, time, 0, 0, 0, 0);
  }
  
  private UsageEntry addAppEntry(List statList, String name, double power, long cpuTime, 
        long gpsTime, long cpuFgTime, int uid) {
     return addEntry(statList, name, PowerComponent.APP, power, 0, cpuTime, gpsTime, cpuFgTime, uid);
  }
  

}
