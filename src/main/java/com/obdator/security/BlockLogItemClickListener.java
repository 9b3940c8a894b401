/*
 * Opens the detail screen for a tapped block log row. It moves the activity's shared cursor to the
 * tapped position, copies that row's columns into intent extras and starts the detail activity for
 * a result.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for a click on a call/SMS block log in the list and displays the details of the call entry.
 */
class BlockLogItemClickListener implements AdapterView.OnItemClickListener {

	final BlockLogActivity activity;
	
	BlockLogItemClickListener(BlockLogActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this.activity, BlockLogDetailActivity.class);
        // Rows are read from the activity's cursor, so the list position must match the cursor
        // row. The column indexes below are fixed; for example, column 1 becomes the image extra
        // and column 8 the name.
        this.activity.cursor.moveToPosition(position);
        intent.putExtra("image", this.activity.cursor.getInt(1));
        intent.putExtra("type", this.activity.cursor.getInt(7));
        intent.putExtra("name", this.activity.cursor.getString(8));
        intent.putExtra("number", this.activity.cursor.getString(3));
        intent.putExtra("date", this.activity.cursor.getString(4));
        intent.putExtra("time", this.activity.cursor.getString(5));
        intent.putExtra("body", this.activity.cursor.getString(6));

        this.activity.startActivityForResult(intent, 1);        
    }
}
