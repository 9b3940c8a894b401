/*
 * Answers search-suggestion queries from the shared account list. The last path segment of the uri
 * is matched against each account's name, group and url, and each match becomes one row in the
 * four suggestion columns. Only query does any work; the insert, update, delete and type methods
 * return null or 0.
 */
package com.dranenix.lpandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dranenix.LPAccount;
import com.dranenix.LPCommon;

/**
 * @note	Provides lastpass accounts for android search. 
 */
public class LPsearch extends ContentProvider {
	// Id,Text1,Text2,QueryWord
	
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	String[] col_names = {
    			"_id",
    			"suggest_text_1",
    			"suggest_text_2",
    			"suggest_intent_query"
    	}; // order of col_names must be order of MatrixCursor.addRow below!
    	
    	MatrixCursor c = new MatrixCursor(col_names);
    	// With no account list the cursor stays empty, so the method returns null.
    	if (LPCommon.instance.LPAccounts != null) {
    		// An empty query matches nothing rather than every account.
    		String query = uri.getLastPathSegment().toLowerCase();
    		if (!query.equals("")) {
    			int n = LPCommon.instance.LPAccounts.size();
    			for (int i = 0; i < n; i++) {
    				LPAccount a = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);
					// Accounts that fail check_ident_aid and accounts with sn set are skipped
					// before any text is compared.
					if (!LPCommon.instance.check_ident_aid(a.aid))
						continue;
    				if (a.sn)
    					continue;
    				// Name, group and url are compared case-insensitively.
    				if  (a.name.toLowerCase().indexOf(query) != -1 || a.group.toLowerCase().indexOf(query) != -1 || a.url.toLowerCase().indexOf(query) != -1) {
    					// The url fills both the first text column and the intent query, and the
    					// name is the second line. For example, the query "mail" matches an
    					// account whose group is "Email".
    					Object[] row = {a.aid, a.url, a.name, a.url};
    					c.addRow(row);
    				}
    			}
    		}
    	}
        
        // When nothing matches, null is returned instead of an empty cursor.
        return c.getCount() > 0 ? c : null;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
