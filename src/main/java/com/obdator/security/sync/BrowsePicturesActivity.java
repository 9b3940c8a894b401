/*
 * Lists the pictures of one album, named by the "album-url" extra, and offers open, download and
 * delete on each row through a context menu. PictureLoadTask is started with the album path, and
 * list rows hold Integer keys that pictureSource turns into a name and a path. Download goes
 * through the folder picker. The picture's path and name travel as passthru under request code
 * 12351 and come back in onActivityResult, which starts the download into the chosen folder.
 * Delete asks for confirmation first.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.SecureActivity;
import com.obdator.security.complete.R;

/**
 * An activity that lists the pictures of an album and lets the user open, download or delete them.
 */
public class BrowsePicturesActivity extends SecureActivity {
	
    ListView pictureListView = null;
    
    PictureList pictureSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android accepts window features only before
        // content is set and throws otherwise.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.new_sync_picturelist);

        pictureListView = (ListView) findViewById(R.id.ListView01);
        // The empty view shows in place of the list while the adapter has no rows.
        pictureListView.setEmptyView(findViewById(R.id.ListViewEmpty));

        Intent intent = getIntent();
        String caption = intent.getStringExtra("album-caption");
        if ((caption != null) && (caption.length() > 0)) {
            ((TextView) findViewById(R.id.myCaption)).setText(caption);
        }

        String albumPath = intent.getStringExtra("album-url");
        // Without an album path there is nothing to load, so the activity closes instead of
        // starting the load task.
        if (albumPath == null) {
            finish();
        }
        else {
            new PictureLoadTask(this, albumPath).execute(new Void[0]);

            registerForContextMenu(pictureListView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // Adapter items are Integer keys rather than row positions, and that key is what the name,
        // URL and delete helpers take.
        int key = (Integer) pictureListView.getAdapter().getItem(pos);

        menu.setHeaderTitle(getPictureName(key));
        // Menu ids 1, 3 and 4 are matched to open, download and delete in onContextItemSelected;
        // id 2 is not added here.
        menu.add(0, 1, 0, R.string.sync_menu_ctx_fileopen);
        menu.add(0, 3, 0, R.string.sync_menu_ctx_filedownload);
        menu.add(0, 4, 0, R.string.sync_menu_ctx_filedelete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int key = (Integer) pictureListView.getAdapter().getItem(info.position);
        switch (item.getItemId()) {

            case 1: {
                FileTransferTask.downloadAndOpen(this, getPictureUrl(key), getPictureName(key));
                break;
            }

            case 2: {
                break;
            }

            case 3: {
                openFolderPicker(getPictureUrl(key), getPictureName(key));
                break;
            }

            case 4: {
                confirmDeletePicture(key);
                break;
            }

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        // Records the last verification each time this screen leaves the foreground, before the
        // superclass pause runs.
        SyncActivity.saveLastVerified(this);
        
        super.onPause();
    }

    private void openFolderPicker(String path, String name) {
        // Passthru holds {path, name} in that order, and onActivityResult reads them back as
        // indexes 0 and 1. Only synced folders are offered, because allowSynced is true and
        // allowLocal is false.
        BrowseFoldersActivity.launchFolderBrowser(this, 12351, new String[] {path,name}, true, false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is accepted. The download starts only when the
        // chosen folder and both passthru strings are present.
        if ((requestCode == 12351) && (resultCode != Activity.RESULT_CANCELED)) {
            String result = data.getStringExtra("folder-result");
            String path = null;
            String name = null;
            String[] passthru = data.getStringArrayExtra("folder-passthru");
            if ((passthru != null) && (passthru.length > 1)) {
                path = passthru[0];
                name = passthru[1];
            }

            if ((result != null) && (path != null) && (name != null)) {
                FileTransferTask.downloadFile(this, result, true, name, path);
            }
        }
    }

    private void confirmDeletePicture(final int position) {
        final String pictureUrl = getPictureUrl(position);

        // The OK button runs RemoveClickListener with this picture's URL and key. The cancel
        // button has no listener, so it only dismisses the dialog.
        DialogInterface.OnClickListener clonclick = new RemoveClickListener(this, pictureUrl, position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.sync_dlg_title_confirm_delete_item);
        builder.setMessage(R.string.sync_dlg_msg_confirm_delete_item).setPositiveButton(R.string.ok, clonclick).setNegativeButton(
            R.string.cancel, null).create().show();
    }
    
    void deletePicture(int position) {
    	// Removes the entry from pictureSource first, then notifies the adapter so the list
    	// redraws without the removed row.
    	pictureSource.removeAt(position);
    	((PictureListAdapter)pictureListView.getAdapter()).notifyDataSetChanged();
    }

    private String getPictureUrl(int position) {
    	return pictureSource.getPath(position);
    }
    
    private String getPictureName(int position) {
    	return pictureSource.getName(position);
    }
}
