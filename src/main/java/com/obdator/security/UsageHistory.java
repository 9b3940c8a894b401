package com.obdator.security;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class UsageHistory
{
   private static long lastSaveTime = 0;     // record the last time data was saved
   
   private static long lastRefreshTime = 0;

   private static HashMap usageByName = null;   // key: app name; value: double array (7 days worth)

   private static double totalUsage = 0.0;   // sum of all usage over last week
   private static double maxUsage = 0.0;     // biggest power drain over last week

   private static void saveUsage()
   {
      long now = new Date().getTime();
      
      // Roll data if a day has passed
      if (lastSaveTime > 0 && (now - lastSaveTime) > 86400000L)
      {
         Double[] d;
         Iterator i = usageByName.values().iterator();
         while (i.hasNext())
         {
            d = (Double[])i.next();
            int length = d.length;
            for (int n = 1; n < length; ++n)
            {
               d[n-1] = d[n];
            }
            if (length > 0)
            {
               d[length-1] = 0.00;
            }
         }
      }
      
      // The stored time marks the start of today's values, so it moves on only when a day begins
      if (lastSaveTime <= 0 || (now - lastSaveTime) > 86400000L)
         lastSaveTime = now;

      // Write out the top 30 final values for persisting
      TreeMap usage = buildUsageRanking(30, false);
      StringBuilder body = new StringBuilder();
      body.append("token_timeStamp").append("=").append(lastSaveTime).append("+-+");
      
      Double[] d = null;
      Iterator i = usage.values().iterator();
      while (i.hasNext())
      {
         String name = (String)i.next();
         d = (Double[])usageByName.get(name);
         if (d != null && d.length > 0)
         {
            body.append(name).append("=");
            for (int n = 0; n < d.length; ++n)
            {
               if (n > 0)
                  body.append(";");
               // stored in the same units loadUsage reads back
               body.append(d[n].doubleValue());
            }
            body.append("+-+");
         }
      }
      
      PrefsStore.setStringPref(BatteryStats.context, "PREF_BIG_SIPPERS", body.toString());      
   }

   /**
    * Loads usage from preference over the last week. Each list gets 7 positions:
    * 0 is the oldest collected value and 6 the latest.
    */
   public static synchronized void loadUsage()
   {
      String data = PrefsStore.getStringPrefOrDefault(BatteryStats.context, "PREF_BIG_SIPPERS");
      String[] names = data.split("\\Q+-+\\E");
      
      String line = null;
      String name = null;
      String value = null;
      int prefix = -1;
      HashMap map = new HashMap();
      long lastEntry = 0;

      int length = names.length;
      int found = 0;
      for (int i = 0; i < length; ++i)
      {
         line = names[i];
         prefix = line.indexOf("=");
         if (prefix > 0)
         {
            // only the first name=value entry may hold the timestamp
            if (found == 0 && line.substring(0, prefix).equalsIgnoreCase("token_timeStamp"))
            {
               // found legit time
               lastEntry = 0;
               try
               {
                  lastEntry = (Long.parseLong(line.substring(prefix+1,line.length())));
               }
               catch(Exception e) {}
            }
            else
            {
               // extract name and value
               name = line.substring(0, prefix);
               value = line.substring(prefix+1, line.length());
               map.put(name, parseUsageValues(value));
            }
            ++found;
         }
      }
      
      UsageHistory.usageByName = map;
      UsageHistory.lastSaveTime = lastEntry;
      
      // compute summaries for recently recorded values
      refreshTotals();
   }

   /**
    * Adds today's usage of each entry, skipping the MISC records, then persists and refreshes totals.
    *
    * @param stats list of UsageEntries
    */
   public static synchronized void recordUsage(List stats)
   {
      UsageEntry entry;
      Iterator i = stats.iterator();
      while (i.hasNext())
      {
         entry = (UsageEntry)i.next();
         // skip the mysterious misc category
         if (entry.source != PowerComponent.MISC)
         {
            addUsage(entry.name, entry.amount);
         }
      }
      
      // When a day passes, data is rolled, so let's persist to disk
      saveUsage();
      
      // compute summaries for recently recorded values
      refreshTotals();
   }
   
   private static void addUsage(String name, Double percent)
   {
      // guard nulls and skip negative values
      if (name == null || percent == null || percent.doubleValue() < 0.00)
         return;

      Double[] d = (Double[])usageByName.get(name);
      if (d == null || d.length < 1)
      {
         // 7 days to track by default
         d = new Double[7];
         // start with a clear array
         for (int n = 0; n < d.length; ++n)
         {
            d[n] = 0.00;
         }
      }

      int today = d.length - 1;
      d[today] = d[today].doubleValue() + percent.doubleValue();
      usageByName.put(name, d);
   }
   
   private static Double[] parseUsageValues(String usage)
   {
      String[] array = usage.split("\\Q;\\E");
      Double[] values = new Double[7];   // 7 days to track by default
      
      for (int n = 0; n < values.length; ++n)
      {
         values[n] = 0.00;
         try
         {
            if (n < array.length)
               values[n] = Double.parseDouble(array[n]);
         }
         catch(Exception e) {}
      }

      return values;
   }
   
   private static TreeMap buildUsageRanking(int limit, boolean doRefresh)
   {
      int enough;  // sanity check in case limit is negative number
      if (limit < 0)
         enough = 1000;
      else
         enough = limit;
      
      // Sort the components via a sorted Map to maintain topsort
      if (doRefresh)
      {
         totalUsage = 0.0;
         maxUsage = 0.0;
      }
      TreeMap tree = new TreeMap(Collections.reverseOrder()); 
      
      if (usageByName != null && enough > 0)
      {
         Map.Entry entry;
         double totalName = 0;
         Double[] usage;
         Iterator i = usageByName.entrySet().iterator();
         while (i.hasNext())
         {
            entry = (Map.Entry)i.next();
            totalName = 0;
            
            // find the sum
            usage = (Double[])entry.getValue();
            for (Double v : usage)
            {
               if (v == null)
                  v = Double.valueOf(0.0);
               totalName += v.doubleValue();
            }
            
            // maybe set max
            if (doRefresh)
            {
               UsageHistory.totalUsage += totalName;
               if (totalName > UsageHistory.maxUsage)
                  UsageHistory.maxUsage = totalName;
            }

            // fine to have duplicate entries
            tree.put(Double.valueOf(totalName), entry.getKey());               
            // keep the biggest ones only: the tree's last key is the smallest
            if (tree.size() > enough)
               tree.remove(tree.lastKey());
         }                  
      }     

      return tree;
   }
   
   /**
    * Recalculates usage totals
    */
   private static void refreshTotals()
   {
      // reset max and total and refresh them
      buildUsageRanking(-1, true);
   }

   /**
    * Gets top consumers of battery power over the last 7 day period
    * Keeps the first 12 entries, later entries only if they are significant
    * @return TreeMap of usage amounts as keys, names as values, sorted by high amount to low
    */
   public static final synchronized TreeMap getTopConsumers()
   {
      TreeMap topRanking = buildUsageRanking(-1, false);

      // Remove Entries below significance threshold and limit the max entries count
      int entriesLeft = 12;
      double amount;
      for(Iterator iterator = topRanking.entrySet().iterator(); iterator.hasNext();)
      {
          Map.Entry entry = (Map.Entry)iterator.next();            
          if (--entriesLeft < 0)
          {
             amount = ((Double)entry.getKey()).doubleValue();
             // filter out entries below 0.005% of the total
             if (amount / totalUsage < .00005)
                iterator.remove();
          }
      }

      return topRanking;
   }

   public static final synchronized TreeMap getSignificantConsumers()
   {
      TreeMap topRanking = buildUsageRanking(-1, false);

      // Remove Entries below significance threshold for this view
      // because this view is for keeping them limited and easy to manage
      Iterator i = topRanking.entrySet().iterator();
      double d;
      double portion;
      double scope = .005;  // used to filter out small potatoes from the usage rankings
      while (i.hasNext())
      {
         d = ((Double)((Map.Entry)i.next()).getKey()).doubleValue();
         portion = d / totalUsage;
         if (portion < scope)
            i.remove();
      }
      
      return topRanking;
   }
   
   /**
    * Gets total usage value computed from List
    * @return total usage over the last 7 day period
    */
   public static final synchronized double getTotalUsage()
   {
      return totalUsage;
   }
}
