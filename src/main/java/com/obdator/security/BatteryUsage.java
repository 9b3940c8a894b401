package com.obdator.security;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BatteryUsage
{
   private static BatteryUsage instance = null;   

   private List usageEntries = null;
   private double totalPercent = 0;
   private double maxPercent = 0;
   private double capacityMah = 0;
   private boolean charging = false;
   private long elapsedTime = 0;   
   
   public static BatteryUsage getInstance(boolean forceStatsRefresh)
   {
      if (instance == null)
         instance = new BatteryUsage();
      
      if (forceStatsRefresh)
         instance.loadStats();
      
      return instance;
   }
   
   private BatteryUsage()
   {
   }   
   
   // called when a refresh is forced
   private void loadStats()
   {
      usageEntries = BatteryStats.getStatsList();
      capacityMah = BatteryStats.getLastTotalMah();
      charging = BatteryStats.getDataValid();
      elapsedTime = BatteryStats.getDurationSeconds();
   }
   
   private TreeMap buildUsageMap()
   {
      TreeMap consumers = new TreeMap(new Comparator()
      {
         public int compare(Object a, Object b)
         {
            int c = Collections.reverseOrder().compare(a, b);
            return c != 0 ? c : 1;
         }
      });
      totalPercent = 0.00;
      maxPercent = 0.00;
      
      // process and arrange the usage stats into high to low percents which may be duplicates
      UsageEntry entry;
      double amount;
      Iterator i = usageEntries.iterator();
      while (i.hasNext())
      {
         entry = (UsageEntry)i.next();
         // skip the mysterious misc category
         if (entry.source != PowerComponent.MISC)
         {
            amount = entry.amount;
            totalPercent += amount;

            if (amount > maxPercent)
               maxPercent = amount;
            
            // fine to have duplicate keys
            consumers.put(Double.valueOf(amount), entry.name);
         }
      }
      
      return consumers;
   }
   
   /**
    * Gets top consumers of battery power
    * Keeps the first 12 entries, later entries only if they are significant
    * @return TreeMap of usage amounts as keys, names as values, sorted by high amount to low
    */
   public synchronized TreeMap getTopUsage()
   {
      TreeMap topConsumers = buildUsageMap();
      
      // Remove Entries below significance threshold and limit the max entries count
      int entriesLeft = 12;
      double amount;
      for(Iterator iterator = topConsumers.entrySet().iterator(); iterator.hasNext();)
      {
          Map.Entry entry = (Map.Entry)iterator.next();            
          if (--entriesLeft < 0)
          {
             amount = (Double)entry.getKey();
             // filter out entries below 0.005% of the total
             if (amount / totalPercent < .00005)
                iterator.remove();
          }
      }

      return topConsumers;
   }   

   /**
    * Gets total usage value computed from list
    * @return total usage as a double value
    */
   public synchronized double getTotalPercent()
   {
      return totalPercent;
   }

   /**
    * Self reported battery capacity
    * @return Human-readable battery capacity as String
    */
   public synchronized String getCapacityText()
   {
      return String.format("%.0fuAh", capacityMah);
   }

   /**
    * @return True if battery was found charging
    */
   public synchronized boolean isCharging()
   {
      return charging;
   }

   /**
    * @return String representing elapsed time of use
    */
   public synchronized String getElapsedText()
   {
      return BatteryStats.formatDuration(elapsedTime);
   } 
}
