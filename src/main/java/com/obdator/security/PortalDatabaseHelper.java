package com.obdator.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PortalDatabaseHelper extends SQLiteOpenHelper {
	
	final MobilePortalMessageStore owner;
	
    public PortalDatabaseHelper(MobilePortalMessageStore owner, Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);

    this.owner = owner;
    
}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// createTable uses owner.database. onCreate runs inside getWritableDatabase before the
    	// owner's own assignment, so the field is set here first.
    	owner.database = db;
        createTable();
    }

    private void createTable() {
    	// Column order fixes the cursor indices used in MobilePortalMessageStore: 0 _ID through 5
    	// BATCHED.
    	String create_sql = "CREATE TABLE portal (" +
    		"_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"MESSAGE_TYPE INTEGER, " + 
    		"API_TYPE TEXT, " +
            "POSTOBJ TEXT, " + 
            "PROCESSING INTEGER, " +
    		"BATCHED INTEGER);";

    	owner.database.execSQL(create_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Not used, but you could upgrade the database with ALTER
    // TABLE statements here.
    }

}
