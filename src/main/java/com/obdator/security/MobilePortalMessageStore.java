/*
 * Persists portal messages in the SQLite table "portal", one row per message holding its type, API
 * name, JSON body and two state columns. PROCESSING is 0 idle, 1 queued or 2 in progress, BATCHED
 * is 0 or 1, and a row counts as pending only when both are 0. nextPending and takeBatch claim
 * pending rows through the message objects' flag setters, while checkSettingChange and
 * checkThreatAlerts prune idle rows against new input. Cursor indices follow the table's column
 * order: 0 _ID, 1 MESSAGE_TYPE, 3 POSTOBJ, 4 PROCESSING, 5 BATCHED.
 */
package com.obdator.security;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePortalMessageStore
{
    private static int databaseVersion = 1;

    /**
     * Maximum rows claimed per batch, passed as the query's LIMIT.
     */
    private static Integer batchLimit = 10;
    
	SQLiteDatabase database;
	private Context context;
	private final PortalDatabaseHelper dbHelper;
	
	public MobilePortalMessageStore(Context ctx)
	{
		context = ctx;
		// Passing this store lets the helper's onCreate assign database and create the table
		// during the first open.
		dbHelper = new PortalDatabaseHelper(this, ctx, "portal_messages.db", null, databaseVersion);
	}
	
	/**
	 * Opens database connection 
	 *
	 */
	public void open()
	{
		try {
			// If a writable handle cannot be opened, a read-only one is used instead.
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Logger.warn("WebrootSecurity","open database exception caught:" + e.getMessage(),e);
			database = dbHelper.getReadableDatabase();
		}
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Logger.warn("WebrootSecurity","open database exception caught:" + e.getMessage(),e);
			database = dbHelper.getReadableDatabase();
		}

		// Runs on every open, so rows left queued, in progress or batched by an earlier run become
		// pending again.
		resetProcessing();
	}
	
	private synchronized void resetProcessing() {
		// reset the processing and batched flags of all records.
		ContentValues values = new ContentValues();
		values.put("PROCESSING", 0);
        values.put("BATCHED", 0);

		// A null where clause updates every row.
		int count = database.update("portal", values, null, null);
        Logger.debug("WebrootSecurity", String.format("reset %d messages", count));
	}

	public synchronized void addMessage(MobilePortalMessage message) {
		ContentValues values = new ContentValues();
		values.put("MESSAGE_TYPE", message.getType());
		values.put("API_TYPE", message.getApiType());
		values.put("POSTOBJ", message.getJson().toString());
		
		int processing = 0;
		// Same encoding as MobilePortalMessage.saveState: in progress wins over queued.
		if (message.isInProgress())
			processing = 2;
		else if (message.isQueued())
			processing = 1;
		
		values.put("PROCESSING", processing);
        values.put("BATCHED", message.isBatched() ? 1 : 0);

		long result = database.insert("portal", null, values);
        // insert returns -1 on failure, and that value also becomes the message's row id.
        message.setRowId(result);
        
        if (result == -1)
        	Logger.error("WebrootSecurity", "Error inserting record");
	}
	
	/**
	 * Note the argument order: batched comes before processing. Exactly one row should change; any
	 * other count is logged.
	 */
	public synchronized void updateRecord(Long id, int isBatched, int isProcessing) {
		if (id != null) {
			ContentValues values = new ContentValues();
				values.put("PROCESSING", isProcessing);
				values.put("BATCHED", isBatched);
			
	        int result = database.update("portal", values, "_ID=?", new String[] { id.toString() });
	        if (result != 1) {
	        	Logger.error("WebrootSecurity", String.format("Error processing record update (id=" + id + ", result=" + result + ")"));
	        }
		}
	}
	
	private synchronized void updateMessage(MobilePortalMessage message) {
		ContentValues values = new ContentValues();
		values.put("MESSAGE_TYPE", message.getType());
		values.put("API_TYPE", message.getApiType());
		// Rewrites the whole row, including both flags taken from the message's current state.
		values.put("POSTOBJ", message.getJson().toString());
		
		int processing = 0;
		if (message.isInProgress())
			processing = 2;
		else if (message.isQueued())
			processing = 1;
		
		values.put("PROCESSING", processing);
        values.put("BATCHED", message.isBatched() ? 1 : 0);

		long result = database.update("portal", values, "_ID=?", new String[] { message.getRowId().toString() });
        if (result != 1)
        	Logger.error("WebrootSecurity", String.format("Error processing record update (%d)", message.getRowId()));
	}

	public synchronized void deleteRecord(Long id) {
        // Exactly one row should match the id; zero or several are only logged.
        int result = database.delete("portal", "_ID=?", new String[] { id.toString() });
        if (result != 1)
        	Logger.error("WebrootSecurity", String.format("Error processing record delete (%d)", id));
	}
	
	public synchronized long countAll() {
		SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM portal");
		long result = statement.simpleQueryForLong();
		statement.close();

		return result;
	}

	public synchronized long countPending() {
		SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM portal WHERE PROCESSING=0 AND BATCHED=0");
		long result = statement.simpleQueryForLong();
		statement.close();
		
		return result;
	}
	

	public synchronized MobilePortalMessage nextPending() {

        MobilePortalMessage result = null;
        // LIMIT 1 yields at most one row, so the loop tries only that row, and null is returned if
        // its JSON fails to parse.
        Cursor cursor = database.query("portal", null, "PROCESSING=? AND BATCHED=?",
                new String[] { "0", "0" }, null, null, null, "1");

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                boolean isValid = false;
                do {
                    try {
                        MobilePortalMessage message = new MobilePortalMessage(context,
                                cursor.getInt(1),
                                new JSONObject(cursor.getString(3)),
                                cursor.getInt(0));

                        result = message;
                        // A row is valid only once its JSON parsed and prepare accepted it.
                        isValid = message.prepare();
                    } catch (JSONException e) {
                    }
                } while (!isValid && cursor.moveToNext());

                if (isValid) {
                    // Claiming sets inProgress, which saveState reports for this row id.
                    result.setInProgress(true);
                } else {
                    result = null;
                }
            }
        }
        finally {
            cursor.close();
        }
		return result;		
	}
	
	public synchronized MobilePortalBatchMessage takeBatch() {

        MobilePortalBatchMessage result = null;
        ArrayList list = new ArrayList();
        // Takes up to batchLimit pending rows in one query; rows whose JSON fails to parse are
        // skipped.
        Cursor cursor = database.query("portal", null, "PROCESSING=? AND BATCHED=?",
                new String[] { "0", "0" }, null, null, null, batchLimit.toString());

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        MobilePortalMessage message = new MobilePortalMessage(context,
                                cursor.getInt(1),
                                new JSONObject(cursor.getString(3)),
                                cursor.getInt(0));
                        if (message.prepare()) {
                            // markBatched sets both inProgress and batched before the message
                            // joins the list.
                            message.markBatched(true);
                            list.add(message);
                        }
                    } catch (JSONException e) {
                    }
                } while (cursor.moveToNext());

                // A batch is built whenever the query found rows, even if none parsed; with no
                // pending rows the result is null.
                result = new MobilePortalBatchMessage(context, list);
            }
        }
        finally {
            cursor.close();
        }

        return result;
    }

	public synchronized boolean checkSettingChange(MobilePortalMessage message) {

        // Every stored setting change is scanned, whatever its state.
        Cursor cursor = database.query("portal", null, "MESSAGE_TYPE=?",
                new String[] { Integer.valueOf(0).toString() }, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        JSONObject jo = new JSONObject(cursor.getString(3));

                        if (message.isDuplicateSetting(jo)) {
                            Logger.info("WebrootSecurity",
                                    "addSetting - Found a duplicate setting change, not adding it to the queue");
                            // An identical setting is already stored, so the caller adds nothing.
                            return false;
                        } else if (message.isContradictorySetting(jo)) {
                            // An opposite value replaces only an idle row (BATCHED and PROCESSING
                            // both 0): queued setting 5 = on followed by setting 5 = off deletes
                            // the "on" row and the "off" message is stored. A row already claimed
                            // is kept, and the scan continues.
                            if (cursor.getInt(5) == 0 && cursor.getInt(4) == 0) {
                                Logger.info("WebrootSecurity",
                                        "addSetting - Found a contradictory setting change, removing it from the queue");
                                deleteRecord(cursor.getLong(0));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error("WebrootSecurity", "isSettingChangeNeeded", e);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
        // True tells the caller to store the new message.
        return true;
	}
	
	public synchronized boolean checkThreatAlerts() {

        MobilePortalMessage result = null;
        // Only add-alert rows (type 2) are examined.
        Cursor cursor = database.query("portal", null, "MESSAGE_TYPE=?",
                new String[] { Integer.valueOf(2).toString() }, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        JSONObject jo = new JSONObject(cursor.getString(3));

                        result = new MobilePortalMessage(context,
                                cursor.getInt(1),
                                jo,
                                cursor.getInt(0));

                        // Resolve the alert from its alertTypeId; a corrupt entry is only logged.
                        JSONObject params = result.getJson().getJSONObject("params");
                        try {
                            int alertId = params.getInt("alertTypeId") - 1;
                            result.setAlert(AlertManager.getAlert(context, alertId));
                        }
                        catch (JSONException exc) {
                            Logger.error("WebrootSecurity", "Corrupt persisted alert: " + params.toString(),
                                     exc);
                        }

                        SecurityAlert alert = result.getAlert();
                        // The first alert of type 1 decides: an idle row is deleted, the alert
                        // switched off and saved, and false returned; a claimed row returns true.
                        // With no such row the result is also true.
                        if (alert.getTypeId() == 1) {
                            if (cursor.getInt(5) == 0 && cursor.getInt(4) == 0) {
                                Logger.info("shouldDeactivateThreatAlert: " + alert.getDescription() + " - " +
                                        alert.getAlertId() + " = false");
                                deleteRecord(result.getRowId());
                                alert.setValue(false);
                                AlertManager.saveAlerts(context);
                                return false;
                            }
                            Logger.info("shouldDeactivateThreatAlert: " + alert.getDescription() + " - " +
                                    alert.getAlertId() + " = true");
                            return true;
                        }
                    } catch (JSONException e) {
                        // skip records with invalid JSON
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
        return true;
	}
	
	public synchronized void rehashPasswords() {

        Cursor cursor = database.query("portal", null, null, null, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        int type =  cursor.getInt(1);
                        String json = cursor.getString(3);
                        JSONObject jsonObj = new JSONObject(json);
                        JSONObject params = jsonObj.getJSONObject("params");

                        if (params != null) {
                            // getString throws when passwordHash is absent, so such rows, like
                            // rows without params, fall to the catch and stay unchanged.
                            if (params.getString("passwordHash") != null) {
                                params.put("passwordHash", LicenseManager.getStoredPassword(context));
                                jsonObj.put("params", params);
                            }
                        }

                        int id = cursor.getInt(0);
                        // The rebuilt message starts with every flag false, so updateMessage also
                        // writes PROCESSING 0 and BATCHED 0 for each rewritten row.
                        MobilePortalMessage msg = new MobilePortalMessage(context,
                                type,
                                jsonObj,
                                id);

                        updateMessage(msg);
                    }
                    catch (JSONException e) {
                        Logger.error("WebrootSecurity", "Invalid JSON");
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
	}



}
