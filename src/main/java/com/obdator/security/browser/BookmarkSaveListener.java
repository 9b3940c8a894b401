/*
 * Handles the OK button of BookmarkDialog by copying the title and URL text back into the owning
 * dialog's fields and then saving. A new bookmark is saved with its icon and followed by a toast;
 * an edit is saved and followed by the owner's callback.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class BookmarkSaveListener implements DialogInterface.OnClickListener{
	final BookmarkDialog owner;
	final View view;
	
	BookmarkSaveListener(BookmarkDialog owner, View view){
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.title = ((EditText)view.findViewById(ViewIds.title_value)).getText().toString();
		owner.url = ((EditText)view.findViewById(ViewIds.url_value)).getText().toString();
		// Empty fields are stored as null before saving, so an untouched field reaches SiteManager
		// as null rather than "".
		if("".equals(owner.title))
			owner.title = null;
		if("".equals(owner.url))
			owner.url = null;
		if(owner.isNew){
			SiteManager.addBookmark(owner.context, owner.title, owner.url, owner.folder, owner.icon);
		    Toast.makeText(owner.context, BrowserStrings.browser_bookmark_added, Toast.LENGTH_LONG).show();
		} else {
			// The edit path passes a null icon instead of owner.icon and shows no toast.
			SiteManager.addBookmark(owner.context, owner.title, owner.url, owner.folder, null);
			if(owner.onSaved != null)
				owner.onSaved.run();
		}
		
	}
	
}
