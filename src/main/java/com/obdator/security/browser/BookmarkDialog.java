/*
 * Shows a dialog for adding or editing a bookmark, with its title and URL fields prefilled from
 * the values given to a constructor. showDialog builds the form and an AlertDialog whose OK button
 * hands this object and the inflated view to BookmarkSaveListener. That listener writes the edited
 * text back into these same package-private fields and saves it through SiteManager. The
 * DialogInterface cancel and dismiss methods do nothing here.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class BookmarkDialog implements DialogInterface {

	Context context;
	/**
	 * Only the first constructor sets this; the constructor that takes a Runnable leaves it false,
	 * so that path gets the edit title and the edit branch of the save listener.
	 */
	boolean isNew;
	String title,url,folder;
	Bitmap icon;
	/**
	 * Run after an edit is saved; only the second constructor sets it, and the save listener skips
	 * it when it is null.
	 */
	Runnable onSaved;
	
	//add or edit bookmark with title, url and icon given
	public BookmarkDialog(Context context, String title, String url, String folder, Bitmap icon, boolean isNew) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.folder = folder;
		this.icon = icon;
		this.isNew = isNew;
	}
	
	//edit bookmark with title, url and icon given
	public BookmarkDialog(Context context, String title, String url, String folder, Bitmap icon, Runnable onSaved){
		this.context = context;
		this.title = title;
		this.url = url;
		this.folder = folder;
		this.icon = icon;
		this.onSaved = onSaved;
	}
	
	/**
	 * A null title or URL leaves that field empty. The OK button is the only save path, so closing
	 * the dialog any other way saves nothing.
	 */
	public void showDialog(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view =  inflater.inflate(LayoutIds.dialog_edit_bookmark, null);
		if(title!=null)
			((EditText)view.findViewById(ViewIds.title_value)).setText(title);
		if(url!=null)
			((EditText)view.findViewById(ViewIds.url_value)).setText(url);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(isNew){
			builder.setTitle(BrowserStrings.browser_add_bookmark);
		}
		else{
			builder.setTitle(BrowserStrings.browser_edit_bookmark);
		}
		// A null icon falls back to the platform info icon.
		if(icon!=null)
			builder.setIcon(new BitmapDrawable(context.getResources(),icon));
		else
			builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(view);
		builder.setPositiveButton(BrowserStrings.ok, new BookmarkSaveListener(this,view ));
		view.findViewById(ViewIds.title_value).requestFocus();
		Dialog savedPassword = builder.create();
		savedPassword.show();
	}

	@Override
	public void cancel() {
		//Do Nothing
		
	}



	@Override
	public void dismiss() {
		//Do Nothing
		
	}
}
