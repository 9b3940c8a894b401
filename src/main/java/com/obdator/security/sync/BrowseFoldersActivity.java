package com.obdator.security.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdator.security.CustomLayouts;
import com.obdator.security.Logger;
import com.obdator.security.complete.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An activity that lets the user pick a destination folder.
 */
public class BrowseFoldersActivity extends BrowseBaseActivity {
    private static final String EXTRA_FOLDER_ROOT = "folder-root";
    private static final String EXTRA_FOLDER_PASSTHRU = "folder-passthru";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFolderMode();

        Intent intent = getIntent();

        // The root comes from the "folder-root" extra, which launchFolderBrowserWithRoot fills
        // from its rootFolderPath argument.
        openRoot(intent.getStringExtra(EXTRA_FOLDER_ROOT));
    }

    /**
     * When picking a destination, no path is ever shown as synced.
     */
    @Override
    protected boolean isSyncedPath(String name) {
        return false;
    }

    /**
     * Choosing a destination never records a synced folder.
     */
    @Override
    protected void setSyncedFolder(String name, String path) {
        // No-op
    }

    @Override
    protected SyncCategory getBrowseType() {
        return SyncCategory.FOLDERS;
    }

    /**
     * Sets up the button bar with the paste and cancel buttons and hides the other two.
     */
    private void isFolderMode() {
        CustomLayouts.ButtonBar buttonBar = (CustomLayouts.ButtonBar)findViewById(R.id.browseFoldersButtonBar);
        buttonBar.configureButtonResource(1, R.string.sync_menu_btn_paste, new FolderSelectListener(this));
        buttonBar.configureButtonResource(2, R.string.cancel, new CancelClickListener(this));
        // Slots are numbered from 1. Slots 3 and 4 get no text and no listener, leaving only paste
        // and cancel active.
        buttonBar.configureButtonResource(3, 0, null);
        buttonBar.configureButtonResource(4, 0, null);

        buttonBar.setVisibility(View.VISIBLE);
    }


    /**
     * A static helper method that allows callers to start the folder browser and receive a
     * completion callback reporting the results. Callers need to handle processing the callback in
     * their own onActivityResult method implementation.
     *
     * @param caller      The calling activity
     * @param requestCode The code to recognize in the callback invocation
     * @param passthru    An optional data packet that will be returned with the callback. The caller
     *                    may use this to convey contextual information to the completion handler if
     *                    needed.
     * @param allowSynced If true, the synced folders are offered as choices.
     * @param allowLocal  If true, the local folders are offered as choices.
     */
    public static void launchFolderBrowser(Activity caller, int requestCode, String[] passthru,
                                           boolean allowSynced, boolean allowLocal) {
        HashMap<String, String> syncFolders = SyncActivity.onStarted();
        HashMap<String, String> localFolders = SyncActivity.getPathIndex();
        // A kind of folder that is not allowed counts as zero, so its map is ignored even if it
        // has entries.
        int s = allowSynced ? syncFolders.size() : 0;
        int l = allowLocal ? localFolders.size() : 0;

        // With exactly one synced choice and no local ones, the dialog is skipped. The browser
        // opens at the storage root, which serves as both label and path.
        if ((s == 1) && (l == 0)) {
            String syncFolder = FileUtils.getStorageRoot();
            launchFolderBrowserWithRoot(caller, requestCode, passthru, syncFolder, syncFolder);
        }
        else {
            // Synced entries go first, then local ones. For example, 2 synced and 3 local give 5
            // slots: synced at 0-1, local at 2-4. Within each group the order follows HashMap
            // iteration, so it is unspecified. If both counts are zero, the dialog opens with an
            // empty list.
            String[] allFolders = new String[s + l];
            String[] allNames = new String[s + l];
            int z = 0;

            if (s > 0) {
                z = 0;

                Set<Map.Entry<String, String>> entrySet = syncFolders.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    // Keys become the labels shown in the list, and values become the matching
                    // names. Both arrays share the index z, so folders[i] always pairs with
                    // names[i].
                    allFolders[z] = entry.getKey();
                    allNames[z] = entry.getValue();
                    z++;
                }
            }

            if (l > 0) {
                Set<Map.Entry<String, String>> localEntrySet = localFolders.entrySet();
                for (Map.Entry<String, String> localEntry : localEntrySet) {
                    // z is not reset here, so local entries continue after the synced ones.
                    allFolders[z] = localEntry.getKey();
                    allNames[z] = localEntry.getValue();
                    z++;
                }
            }

            showPasteLocationDialog(caller, requestCode, passthru, allFolders, allNames);
        }
    }

    /**
     * An internal helper method which gives callers the ability to start the folder browser
     * directly.
     *
     * @param activity       The activity from which to launch from.
     * @param requestCode    The code to recognize in the callback invocation
     * @param passthru       An optional data packet that will be returned with the callback.
     * @param rootLabel      The root URL passed to the browser.
     * @param rootFolderPath The path that will be used to display the root.
     */
    public static void launchFolderBrowserWithRoot(Activity activity, int requestCode, String[] passthru,
                                                   String rootLabel, String rootFolderPath) {
        Intent intent = new Intent(activity.getApplicationContext(),
                BrowseFoldersActivity.class);
        // "root-url" carries the label, and EXTRA_FOLDER_ROOT carries the path that openRoot
        // receives.
        intent.putExtra("root-name", activity.getString(R.string.sync_select_folder));
        intent.putExtra("root-url", rootLabel);
        intent.putExtra(EXTRA_FOLDER_ROOT, rootFolderPath);
        // "root-rpath" is added only when the label is not an absolute path.
        if (!FileUtils.isAbsolutePath(rootLabel)) {
            intent.putExtra("root-rpath", rootLabel);
        }
        // Callers read this back from the result data under the same "folder-passthru" key.
        intent.putExtra(EXTRA_FOLDER_PASSTHRU, passthru);
        // If the activity fails to start, the failure is only logged. The caller then never
        // receives a result for requestCode.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            Logger.error("Failed to start an activity for Folder Browse");
        }
    }

    /**
     * Internal helper that will pop-up a dialog to allow the user a choice of where to paste the
     * selected item.
     *
     * @param caller      The activity from which the browser is launched.
     * @param requestCode The code to recognize in the callback invocation
     * @param passthru    An optional data packet that will be returned with the callback.
     * @param folders     The choices displayed in the list.
     * @param names       The values matching each choice.
     */
    public static void showPasteLocationDialog(final Activity caller, final int requestCode,
                                               final String[] passthru, String[] folders, final String[] names) {
        final ListView lv = new ListView(caller);
        final AlertDialog dlg = new AlertDialog.Builder(caller).setTitle(R.string.sync_select_paste_location).setView(lv).create();
        lv.setAdapter(new ArrayAdapter<String>(caller, android.R.layout.simple_list_item_1, android.R.id.text1, folders));
        // Both arrays and the dialog go to the listener. A tapped row position therefore indexes
        // folders and names alike.
        lv.setOnItemClickListener(new FolderItemClickListener(caller, requestCode, passthru, names, folders, dlg));
        dlg.show();
    }
}
