/*
 * Keeps a persistent log of received lost-device commands in a JSON array. The array is loaded
 * from the private file "LDPLog" on first use and rewritten in full after each change. Every
 * public method is a static synchronized method on the class and calls ensureLoaded first. The
 * cached array and context are static and shared by all callers.
 */
package com.obdator.security;

import android.content.Context;

import com.obdator.security.complete.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdpLog
{

  private static void ensureLoaded(Context context)
  {
    // The stored context is replaced on every call, and loadLog and saveLog use whichever one was
    // stored last.
    LdpLog.context = context;
    if(logEntries == null)
      loadLog();
  }

  /**
   * Each entry holds the action type, the time in epoch milliseconds, the phone text and an
   * always-empty name. The file is saved even if building the entry failed, in which case the log
   * is unchanged.
   */
  public static synchronized void addEntry(Context context, int action, String phoneNumber)
  {
    ensureLoaded(context);
    JSONObject entry = new JSONObject();
    try
    {
      entry.put("type", action);
      entry.put("time", (new Date()).getTime());
      if(phoneNumber == null)
        phoneNumber = "";
      if(phoneNumber.equalsIgnoreCase(LdpLog.context.getString(R.string.sms_receiver_message_portal_initiated)))
      {
        entry.put("phone", phoneNumber);
      } else
      {
        // An empty number stays empty and "simcardlock" in any case becomes "SIMCARDLOCK". The
        // portal-initiated label is kept as it is, and any other text is formatted as a phone
        // number.
        if(phoneNumber.length() == 0 || phoneNumber.equalsIgnoreCase("SIMCARDLOCK"))
          entry.put("phone", phoneNumber.toUpperCase());
        else
          entry.put("phone", AndroidVersions.formatPhoneNumber(context, phoneNumber));
      }
      entry.put("name", "");
      logEntries.put(entry);
    }
    catch(JSONException e)
    {
      Logger.error("MobileGuard", "Exception adding LDP log entry", e);
    }
    saveLog();
  }

  public static synchronized void clearLog(Context context)
  {
    ensureLoaded(context);
    logEntries = new JSONArray();
    saveLog();
  }

  public static synchronized int getEntryCount(Context context)
  {
    ensureLoaded(context);
    return logEntries.length();
  }

  /**
   * Returns -1 if the index is out of range or the entry has no integer type; getEntryTime and
   * getEntryPhone likewise return -1 and null.
   */
  public static synchronized int getEntryType(Context context, int index)
  {
    int result = -1;
    ensureLoaded(context);
    try
    {
      result = logEntries.getJSONObject(index).getInt("type");
    }
    catch(JSONException e)
    {
      Logger.error("MobileGuard", "Could not get type for LDP log entry", e);
    }
    return result;
  }

  public static synchronized long getEntryTime(Context context, int index)
  {
    long result = -1L;
    ensureLoaded(context);
    try
    {
      result = logEntries.getJSONObject(index).getLong("time");
    }
    catch(JSONException e)
    {
      Logger.error("MobileGuard", "Could not get time for LDP log entry", e);
    }
    return result;
  }

  public static synchronized String getEntryPhone(Context context, int index)
  {
    String result = null;
    ensureLoaded(context);
    try
    {
      JSONObject entry = logEntries.getJSONObject(index);
      result = entry.getString("phone");
    }
    catch(JSONException e)
    {
      Logger.error("MobileGuard", "Could not get phone number for LDP log entry", e);
    }
    return result;
  }

  /**
   * Starts from an empty array, so a missing file silently gives an empty log and corrupt JSON
   * leaves it empty after an error is logged. The whole file is read in one read call sized by
   * available().
   */
  private static synchronized void loadLog()
  {
    logEntries = new JSONArray();
    try
    {
      FileInputStream fis = context.openFileInput("LDPLog");
      byte buffer[];
      try
      {
        buffer = new byte[fis.available()];
        fis.read(buffer);
      }
      finally
      {
        fis.close();
      }
      String json = new String(buffer);
      try
      {
        logEntries = new JSONArray(json);
      }
      catch(JSONException e)
      {
        Logger.error("MobileGuard", "Corrupt LDP log found", e);
      }
    }
    catch(FileNotFoundException e) { }
    catch(IOException e)
    {
      Logger.error("MobileGuard", "IOException loading LDP log", e);
    }
  }

  /**
   * Mode 0 replaces the file's contents with the whole array each time. Returns false if writing
   * failed, though the shown callers ignore the result.
   */
  private static synchronized boolean saveLog()
  {
    boolean success = false;
    String json = logEntries.toString();
    try
    {
      FileOutputStream fos = context.openFileOutput("LDPLog", 0);
      try
      {
        fos.write(json.getBytes());
      }
      finally
      {
        fos.close();
      }
      success = true;
    }
    catch(FileNotFoundException e)
    {
      Logger.error("MobileGuard", "FileNotFoundException writing LDP log", e);
    }
    catch(IOException e)
    {
      Logger.error("MobileGuard", "IOException writing LDP log", e);
    }
    return success;
  }

  private static JSONArray logEntries;
  private static Context context;
}
