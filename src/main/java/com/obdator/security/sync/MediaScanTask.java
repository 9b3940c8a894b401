package com.obdator.security.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.BackgroundTask;
import com.obdator.security.Logger;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Scans storage for files off the UI thread, fills toggleList, then shows the selection dialog on
 * the UI thread.
 */
class MediaScanTask extends BackgroundTask {

	private ProgressDialog progressDialog = null;
	/**
	 * Static, so UploadTask can read it for its own progress dialog. clearActivity sets it to
	 * null, and showConfirmDialog then shows nothing.
	 */
	static Activity activity = null;
	final UploadQueue toggleList = new UploadQueue(this);
	Context context;
	Bitmap loadingBitmap;
	LayoutInflater inflater;

	@Override
	protected Object doInBackground(Object[] args) {
		return scanForMedia();
	}

	@Override
	protected void onPostExecute(Object result) {
		showConfirmDialog((Boolean) result);
	}

	public MediaScanTask(Activity activity) {
		setActivity(activity);
		this.context = activity.getApplicationContext();
		loadingBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.sync_loading);
		this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Shown in the constructor, before execute, and dismissed at the end of showConfirmDialog.
		this.progressDialog = ProgressDialog.show(activity, "",
				this.context.getString(R.string.sync_upload_searching_for_files), true);
	}

	/**
	 * Private helper to build a list of all media files on this device.
	 * 
	 * @return A boolean value signaling whether or not any files were found.
	 */
	protected Boolean scanForMedia(Void... params) {
		HashSet<String> fileList = new HashSet<String>();
		NonVideoFilter filter1 = new NonVideoFilter(this);
		NonImageFilter filter2 = new NonImageFilter(this);

		// Start with internal storage, then check for removable storage paths.
		String rootPath = FileUtils.getStorageRoot();
		// A path enters the set if either filter accepts it. The set keeps a single entry when
		// both do.
		MediaScanTask.collectFiles(fileList, new File(rootPath), filter1);
		MediaScanTask.collectFiles(fileList, new File(rootPath), filter2);

		// Add each back into the toggle files list.
		List<String> removableStorage = FileUtils.findRemovableStorageRoots();
		Iterator<String> iter = removableStorage.iterator();
		while (iter.hasNext()) {
			String removablePath = iter.next();
			MediaScanTask.collectFiles(fileList, new File(removablePath), filter1);
			MediaScanTask.collectFiles(fileList, new File(removablePath), filter2);
		}

		boolean retval = false;
		// An empty set returns false, and the user gets a toast instead of the dialog.
		if (fileList.size() > 0) {
			Iterator<String> iter2 = fileList.iterator();
			while (iter2.hasNext()) {
				String fileName = iter2.next();
				File fileRef = new File(fileName);
				// File.lastModified and File.length return 0 for a file removed since the scan.
				toggleList.addItem(fileName, fileRef.lastModified(), fileRef.length());
			}

			// Sorted once after all adds, so the list and its positions run newest first.
			toggleList.sort();
			retval = true;
		}

		return Boolean.valueOf(retval);
	}

	/**
	 * Private helper to show the final alert dialog with pictures to upload.
	 * 
	 * @param displayList
	 *            A boolean value signaling whether or not images were found.
	 */
	protected void showConfirmDialog(Boolean displayList) {
		if (this.activity != null) {
			if (displayList.booleanValue()) {
				// Inflate the full view.
				View fullView = inflater.inflate(R.layout.new_sync_picturelist, null);
				TextView summaryText = (TextView) fullView.findViewById(R.id.myCaption);

				// Create the list's adapter controller.
				UploadQueueAdapter dataAdapter = new UploadQueueAdapter(this, toggleList);

				// Build the Alert Dialog.
				AlertDialog dialog = new AlertDialog.Builder(this.activity)
						.setTitle(R.string.sync_dlg_title_confirm_upload)
						.setView(fullView)
						.setNeutralButton(R.string.sync_upload_btn_toggle, null)
						.setPositiveButton(R.string.ok, new PositiveClickListener(this, dataAdapter))
						.setNegativeButton(R.string.cancel, new NegativeClickListener(this, dataAdapter))
						.setOnCancelListener(new UploadConfirmCancelListener(this, dataAdapter))
						.create();

				// Create the list view object within the inflated view.
				ListView listView = (ListView) fullView.findViewById(R.id.ListView01);
				View empty = fullView.findViewById(R.id.ListViewEmpty);
				listView.setEmptyView(empty);
				listView.setOnItemClickListener(new ToggleItemClickListener(this, summaryText, dialog, dataAdapter));
				listView.setOnScrollListener(new ScrollListener(this, dataAdapter));
				listView.setAdapter(dataAdapter);
				listView.setClickable(true);

				// Show the dialog and update the summary text.
				updateSummary(summaryText, null);
				dialog.show();

				// Wait until the dialog is created before adding the middle
				// button click listener, so the code has access to the buttons.
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
						.setOnClickListener(
								new ToggleAllClickListener(this, summaryText, dialog, dataAdapter));
			}
			else
				ToastHelper.showToastResource(context, R.string.sync_toast_no_media_files_found, Toast.LENGTH_LONG);
		}

		// Dismiss the search progress dialog.
		try {
			// A failed dismiss is ignored so the rest of the result handling is not interrupted.
			progressDialog.dismiss();
		}
		catch (Exception ex) {
			// Ignored.
		}
	}

	/**
	 * Helper to update the current selected file summary text above the file
	 * list display. Includes the list of files that are currently selected.
	 * 
	 * @param summaryText
	 *            The TextView that displays summary information.
	 * @param okButton
	 *            The Button that handles OK clicks from the user.
	 */
	void updateSummary(TextView summaryText, Button okButton) {
		// Change the summary text to show file count and byte count.
		summaryText.setText(this.context.getString(R.string.sync_upload_d_files_d_bytes,
				Integer.valueOf(toggleList.selectedCount()),
				Long.valueOf(toggleList.selectedBytes())));
		// The first call passes null, leaving the OK button state as the dialog created it.
		if (okButton != null) {
			// Enable or disable the OK button based on what was selected.
			okButton.setEnabled(toggleList.selectedCount() > 0);
		}
	}

	/**
	 * Private helper to recursively collect the files accepted by a filter,
	 * skipping folders that contain a ".nomedia" file. The hash set prevents
	 * duplicate entries from being added to the toggle list.
	 * 
	 * @param files
	 *            The list of media files found by previous recursive searches.
	 * @param parentPath
	 *            The parent file system path that we should start searching.
	 * @param filter
	 *            The filter that decides which files are added.
	 * @return The total size of all media files found.
	 */
	private static long collectFiles(HashSet<String> files, File parentPath, PathFilter filter) {
		long bytes = 0;

		if (parentPath != null) {
			if (parentPath.isDirectory()) {
				// Check to see if this directory has a ".nomedia" file.
				File noMediaFile = new File(parentPath.getPath() + "/.nomedia");
				// A directory holding .nomedia is skipped together with everything below it.
				if (!noMediaFile.exists()) {
					// Recursively search this directory for media.
					File[] children = parentPath.listFiles();
					// listFiles returns null for an unreadable directory, which is then treated as
					// empty.
					if (children != null) {
						int numChildren = children.length;
						for (int i = 0; i < numChildren; ++i) {
							bytes += MediaScanTask.collectFiles(files, children[i], filter);
						}
					}
				}
			}
			else {
				// Add this file, if it matches the filter and is not already
				// part of the toggle list.
				String filePath = parentPath.getPath();
				// The filter runs first. HashSet.add returns false for a path already present, so
				// a path is counted only once.
				if (filter.accept(filePath) && files.add(filePath)) {
					MediaScanTask.logDebug("Added to toggle list: " + filePath);
					bytes += parentPath.length();
				}
			}
		}

		return bytes;
	}

	/**
	 * Helper method used to match all non-image and non-video files during a
	 * recursive file system search for the list of files to upload.
	 * 
	 * @param path
	 *            A file system folder or file name to process.
	 * @param startsWith
	 *            The string comparison used to detect this mime type.
	 * @return A boolean indicating if the file is the desired mime type.
	 */
	static boolean matchesMimeType(Context context, String path, String startsWith) {
		// A path starting with the onStarted() prefix always matches. Both Non filters then reject
		// it, and DuplicateFileFilter skips it.
		boolean retval = path.startsWith(BrowseBaseActivity.onStarted()) ? true : FileUtils.isExcludedPath(context, path, startsWith);
		return retval;
	}

	/**
	 * Debug logging hook; does nothing in this build.
	 * 
	 * @param message
	 *            The debug message.
	 */
	static void logDebug(String message) {
	}

	/**
	 * Handy utility method to just find the original file that should be
	 * uploaded instead of the filePath passed as an argument.
	 * 
	 * @param context
	 *            The context passed on to the file filter.
	 * @param filePath
	 *            A file system path to a source file on disk.
	 * @return The file to upload when querying this filePath (might be
	 *         original.jpg or copy.jpg).
	 */
	public static final String findOriginalFile(Context context, String filePath) {
		// This method finds a recently modified path on disk with the same md5
		// hash value and size as the filePath.
		String retval = filePath;
		try {
			// Build the filter used on every searched folder.
			File fileReference = new File(filePath);
			// The source hash is computed once here and compared by the filter against each
			// candidate.
			String md5Hash = FileUtils.getMd5Hash(fileReference);
			DuplicateFileFilter filter1 = new DuplicateFileFilter(context, filePath, fileReference, md5Hash);

			HashSet<String> files = new HashSet<String>();

			// Check internal storage for duplicates.
			String rootPath = FileUtils.getStorageRoot();
			MediaScanTask.collectFiles(files, new File(rootPath), filter1);

			// Check all removable storage locations for duplicates.
			List<String> removableStorage = FileUtils.findRemovableStorageRoots();
			Iterator<String> iter = removableStorage.iterator();
			while (iter.hasNext()) {
				String removablePath = iter.next();
				MediaScanTask.collectFiles(files, new File(removablePath), filter1);
			}

			// Use the first duplicate found and delete the copy that was passed
			// in.
			if (files.size() > 0) {
				Iterator<String> iter2 = files.iterator();
				if (iter2.hasNext()) {
					// HashSet iteration order is unspecified, so with several duplicates the one
					// returned is not fixed.
					retval = iter2.next();
					// The passed-in file is deleted only when a duplicate was found, and its path
					// is no longer returned.
					fileReference.delete();
				}
			}
		}
		catch (Exception ex) {
			// On any exception the passed-in path is returned unchanged, and only the exception
			// class is logged.
			Logger.error("findOriginalFileOnDiskToAvoidDuplicates failed with an exception: " + ex.getClass());
		}

		// If this is a duplicate file resident on the device, replace the full
		// file path with the path to the duplicate. Otherwise, return the
		// original file path.
		return retval;
	}

	public final static void setActivity(Activity activity) {
		MediaScanTask.activity = activity;
	}

	public final static void clearActivity() {
		MediaScanTask.setActivity((Activity) null);
	}

}
