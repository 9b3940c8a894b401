/*
 * Adds file and folder actions to the browse screen for local and remote rows. It builds the
 * long-press menu from each row's map (name, url, isfolder, synchronize, rurl and related keys),
 * sends the chosen id to dialogs, transfers or sync threads, and takes folder-picker results back
 * in onActivityResult, keyed by four request codes. Throughout, an absolute url means a local file
 * and any other url means a remote one. Static helpers reconcile the favorites folder and synced
 * local folders with server listings by hash and timestamp, then queue the uploads and downloads
 * that result. Multi-select dialogs share a boolean array with their listeners so the chosen rows
 * can be read back by index.
 */
package com.obdator.security.sync;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdator.security.complete.R;
import com.obdator.security.Logger;
import com.obdator.security.ToastHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BrowseLocalBaseActivity extends BrowseBaseActivity
{
	/**
	 * Request codes passed to BrowseFoldersActivity.launchFolderBrowser. onActivityResult tells
	 * the four picker flows apart only by these values, so they must stay distinct from each other
	 * and from any other request code this activity starts.
	 */
	private static final int COPY_FOLDER_CHOOSER = 12351;
	private static final int DOWNLOAD_TO_FOLDER_CHOOSER = 12456;
	private static final int MOVE_FOLDER_CHOOSER = 12555;
	private static final int DOWNLOAD_FOLDERS_CHOOSER = 12557;

	/**
	 * Maps the long-pressed row back to its adapter item by list position. Returns null when there
	 * is no menu info.
	 */
	private HashMap getContextItem(android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		if (menuInfo != null)
		{
			int pos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
			BaseAdapter adapter = getAdapter();

			return (HashMap)adapter.getItem(pos);
		}
		else
			return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		HashMap item = getContextItem(menuInfo);

		// Local rows carry absolute filesystem paths in url and remote rows do not; this is the
		// test behind every local/remote choice below.
		boolean isLocal = FileUtils.isAbsolutePath((String)item.get("url"));

		// The parent-folder row gets at most one action, making the folder the default store, and
		// only when it is local.
		if ("..".equals(item.get("name")))
		{
			// When browsing own files
			if (isLocal)
				menu.add(0, 29, 0, R.string.sync_menu_ctx_folderdefaultto);
		}
		else
		{
			// Folder-level sync mode: the current folder has a remote counterpart and its path is
			// synced, so file rows only get a sync-now entry.
			boolean allowFolder = (getRemoteFullPath() != null) && isSyncedPath(null);

			// isfolder "0" marks a file; every other value takes the folder branches below.
			if (((String)item.get("isfolder")).equals("0"))
			{
				menu.add(0, 1, 0, R.string.sync_menu_ctx_fileopen);
				menu.add(0, 2, 0, R.string.sync_menu_ctx_filedelete);

				// Which actions the group submenu offers
				boolean allowSyncNow = false;
				boolean allowSync = false;
				boolean allowUpload = false;
				boolean allowUnsync = false;

				if (allowFolder)
				{
					// "ok" means the file is already in sync; any other state, including none at
					// all, offers sync-now.
					if (!"ok".equals((String)item.get("synchronize")))
					{
						menu.add(0, 8, 0, R.string.sync_menu_ctx_filesyncnow);
						allowSyncNow = true;
					}
				}
				else
				{
					String url = (String)item.get("url");
					if (isLocal)
					{
						// A local file counts as a favorite only if its parent resolves to the
						// favorites folder and its bare file name is registered. Remote files are
						// looked up by their full url instead.
						String lpath = resolvePath(FileUtils.getParentPathOrEmpty(url));
						if (getFavoritesDir().equals(lpath))
						{
							if (SyncCache.isFavorite(this, FileUtils.getFileName(url)))
							{
								if (!"ok".equals((String)item.get("synchronize")))
								{
									menu.add(0, 8, 0, R.string.sync_menu_ctx_filesyncnow);
									allowSyncNow = true;
								}
								menu.add(0, 10, 0, R.string.sync_menu_ctx_fileunsynchronize);
								if (isConnected())
									menu.add(0, 11, 0, R.string.sync_menu_ctx_fileshowinfo);
								allowUnsync = true;
							}
						}
						else
						{
							// Ordinary local files outside the favorites folder get copy, rename
							// and upload. The upload entry is also mirrored in the group submenu.
							menu.add(0, 3, 0, R.string.sync_menu_ctx_filecopy);
							menu.add(0, 4, 0, R.string.sync_menu_ctx_filerename);
							menu.add(0, 6, 0, R.string.sync_menu_ctx_fileupload);
							allowUpload = true;
						}
					}
					else
					{
						// Remote files can always be downloaded. Sync entries then depend on
						// whether the url is already a favorite.
						menu.add(0, 5, 0, R.string.sync_menu_ctx_filedownload);
						if (SyncCache.isFavorite(this, url))
						{
							if (!"ok".equals((String)item.get("synchronize")))
							{
								menu.add(0, 8, 0, R.string.sync_menu_ctx_filesyncnow);
								allowSyncNow = true;
							}
							// Unsynchronize needs isSyncable(), and the info entry also needs a
							// connection.
							if (isSyncable())
							{
								menu.add(0, 10, 0, R.string.sync_menu_ctx_fileunsynchronize);
								if (isConnected())
									menu.add(0, 11, 0, R.string.sync_menu_ctx_fileshowinfo);
								allowUnsync = true;
							}
						}
						else if (isSyncable())
						{
							menu.add(0, 9, 0, R.string.sync_menu_ctx_filesynchronize);
							allowSync = true;
						}
					}
				}

				// The group submenu depends on the browse type. LOCAL offers copy, delete and, for
				// uploadable files, upload. DEVICE offers delete and download, plus whichever sync
				// entries the pressed file allowed. Ids 41 to 48 work on the whole list, not just
				// the pressed row.
				if (getBrowseType() == SyncCategory.LOCAL)
				{
					SubMenu groupMenu = menu.addSubMenu(R.string.sync_group_option);
					groupMenu.add(0, 41, 0, R.string.sync_menu_ctx_filecopy);
					groupMenu.add(0, 42, 0, R.string.sync_menu_ctx_filedelete);
					if (allowUpload)
						groupMenu.add(0, 43, 0, R.string.sync_menu_ctx_fileupload);
				}
				else if (getBrowseType() == SyncCategory.DEVICE)
				{
					SubMenu groupMenu = menu.addSubMenu(R.string.sync_group_option);
					groupMenu.add(0, 44, 0, R.string.sync_menu_ctx_filedelete);
					groupMenu.add(0, 45, 0, R.string.sync_menu_ctx_filedownload);
					if (allowSync)
						groupMenu.add(0, 46, 0, R.string.sync_menu_ctx_filesynchronize);
					if (allowUnsync)
						groupMenu.add(0, 47, 0, R.string.sync_menu_ctx_fileunsynchronize);
					if (allowSyncNow)
						groupMenu.add(0, 48, 0, R.string.sync_menu_ctx_filestartsync);
				}
			}
			else if (allowFolder)
			{
				// In folder sync mode a folder only offers starting its sync.
				menu.add(0, 28, 0, R.string.sync_menu_ctx_folderstartsync);
			}
			else if (item.get("synchronize") != null)
			{
				// A folder with any sync state is already synced, so it offers start sync and,
				// when allowed, unsynchronize.
				menu.add(0, 28, 0, R.string.sync_menu_ctx_folderstartsync);
				if (isSyncable())
					menu.add(0, 27, 0, R.string.sync_menu_ctx_folderunsynchronize);
			}
			else
			{
				menu.add(0, 21, 0, R.string.sync_menu_ctx_folderdelete);
				if (isLocal)
				{
					String path = resolvePath((String)item.get("url"));
					// Local folders whose resolved path starts with the prefix returned by
					// onStarted() keep delete and default-store but lose rename, upload and
					// synchronize.
					if (!path.startsWith(onStarted()))
					{
						menu.add(0, 22, 0, R.string.sync_menu_ctx_folderrename);
						menu.add(0, 24, 0, R.string.sync_menu_ctx_folderupload);
						if (isSyncable())
							menu.add(0, 26, 0, R.string.sync_menu_ctx_foldersynchronize);
					}
					menu.add(0, 29, 0, R.string.sync_menu_ctx_folderdefaultto);
				}
				else
				{
					menu.add(0, 23, 0, R.string.sync_menu_ctx_folderdownload);
					if (isSyncable())
						menu.add(0, 26, 0, R.string.sync_menu_ctx_foldersynchronize);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Defaults to handled; only the default branch takes the superclass result.
		boolean didSomething = true;
		// The per-row cases read name and url from the pressed row, so both stay null when no menu
		// info came with the item.
		HashMap ctxitem = getContextItem(item.getMenuInfo());
		String name = null;
		String url = null;
		if (ctxitem != null)
		{
			name = (String)ctxitem.get("name");
			url = (String)ctxitem.get("url");
		}

		switch(item.getItemId())
		{
		case 1:
			{
				// A local file in state "down" with a known rurl and a connection is downloaded
				// into the current local folder first. Otherwise the file goes to a viewer chosen
				// by MIME type.
				String syncstate = (String)ctxitem.get("synchronize");
				boolean isSynced = syncstate != null;
				if (FileUtils.isAbsolutePath(url))
				{
					String remoteurl = "down".equals(syncstate) ? (String)ctxitem.get("rurl") : null;
					if ((remoteurl != null) && isConnected())
						FileTransferTask.downloadFile(this, getLocalFullPath(), isSynced, name, remoteurl);
					else
					{
						Uri uri = Uri.fromFile(new File(url));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setDataAndType(uri, FileUtils.getMimeType(name));
						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							// A missing viewer is only logged; the user sees no message.
							Logger.info("BrowseLocalActivity:onContextItemSelected: no application available to open file");
						}
					}
				}
				// Syncstate is null when downloading a file the traditional way
				else if (syncstate == null)
				{
					FileTransferTask.downloadAndOpen(this, url, name);
				}
				else
					FileTransferTask.downloadFile(this, getLocalFullPath(), isSynced, name, url);
			}
			break;

		case 2:
			{
				// With no sync state, an absolute url gets a confirmed local delete and any other
				// url a server delete. Every state other than the two red ones asks whether to
				// delete on the server as well.
				String syncstate = (String)ctxitem.get("synchronize");
				if (syncstate == null)
				{
					if (FileUtils.isAbsolutePath(url))
						confirmDeleteItem(url);
					else
						deleteItem(url);
				}
				// Delete locally (the traditional way)
				else if ("up-red".equals(syncstate))
				{
					confirmDeleteItem(url);
				}
				// Delete remotely (the traditional way)
				else if ("down-red".equals(syncstate))
				{
					deleteItem(url);
				}
				else
				{
					confirmDeleteWithServerOption(url, (String)ctxitem.get("rurl"), name);
				}
			}
			break;

		case 3:
			pickItemDestination(url);
			break;

		case 4:
			showRenameDialog(url);
			break;

		case 5:
			cacheUrl(url, name);
			break;

		case 6:
			uploadItem(url);
			break;

		case 8:	// SYNCNOW
			if (isConnected())
			{
				String syncstate = (String)ctxitem.get("synchronize");
				if ((syncstate == null) || syncstate.equals("ok"))
					ToastHelper.showToast(this, "Synchronization not needed", 0);
				else
				{
					// A local row syncs against its stored rurl; a remote row's url is already the
					// remote one.
					String remoteurl = FileUtils.isAbsolutePath(url) ? (String)ctxitem.get("rurl") : url;
					String fullremdir = getRemoteFullPath();
					// With no current remote folder, the row's own folderurl drives an ordered
					// sync into the favorites folder under its lname, or under the displayed name
					// when lname is missing.
					if (fullremdir == null)
					{
						String favfname = (String)ctxitem.get("folderurl");
						String favname = (String)ctxitem.get("lname");
						if (favname == null)
							favname = name;
						FileTransferTask.syncFilesOrdered(this, favfname, "", getFavoritesDir(), name, favname, remoteurl);
					}
					else
					{
						// The remote path is split at colons: the first two parts name the target
						// and the optional third is the folder. "a:b:/docs/" gives fname "a:b"
						// plus the folder passed through removeTrailingSeparator, and "a:b" alone
						// gives the folder "". At least one colon is required, or a[1] throws.
						String[] a = fullremdir.split(":");
						String fname = a[0] + ":" + a[1];
						fullremdir = a.length > 2 ? FileUtils.removeTrailingSeparator(a[2]) : "";
						// Favorites sync into the favorites folder under their registered local
						// name; other files sync into the current local folder.
						if (SyncCache.isFavorite(this, remoteurl))
						{
							String item_fname = (String)ctxitem.get("lname");
							if (item_fname == null)
								item_fname = name;
							FileTransferTask.syncFilesOrdered(this, fname, fullremdir, getFavoritesDir(),
															  name, item_fname, remoteurl);
						}
						else
							FileTransferTask.syncFiles(this, fname, fullremdir, getLocalFullPath(), name, remoteurl);
					}
				}
			}
			else
				ToastHelper.showToast(this, "Synchronization does not work in offline mode", 2);
			break;

		case 9:	// SYNCHRONIZE
			{
				// Reserves a free name in the favorites folder before registering the favorite.
				// When offline, the name is also created as an empty placeholder file, because the
				// download is only queued.
				String localurl = makeUniqueName(name, name, !isConnected());
				SyncCache.addFavorite(this, url, name, localurl);

				// Online with a current remote folder, the sync starts at once; online without
				// one, only the favorite record is added.
				if (isConnected())
				{
					String fullremdir = getRemoteFullPath();
					if (fullremdir != null)
					{
						String[] a = fullremdir.split(":");
						String fname = a[0] + ":" + a[1];
						fullremdir = a.length > 2 ? FileUtils.removeTrailingSeparator(a[2]) : "";
						FileTransferTask.syncFilesOrdered(this, fname, fullremdir,
								getFavoritesDir(), name, localurl, url);
					}
				}
				else
					// Queue the file for transfer when online
					TransferQueueFacade.enqueueDownload(this, url, getFavoritesDir(), localurl);
			}
			break;

		case 10:	// UNSYNCHRONIZE
			// Unsynchronize needs the server url, so local rows supply rurl. The second argument
			// is the favorites path of the displayed name, used for the dialog text and as the
			// parent of the registered local name.
			if (FileUtils.isAbsolutePath(url))
				confirmUnsynchronize((String)ctxitem.get("rurl"), getFavoritesDir() + name);
			else
				confirmUnsynchronize(url, getFavoritesDir() + name);
			break;

		case 11:	// SHOW SYNC INFO
			// Same url choice as unsynchronize; the info request is sent for the server url.
			if (FileUtils.isAbsolutePath(url))
				navigateTo((String)ctxitem.get("rurl"), getFavoritesDir() + name);
			else
				navigateTo(url, getFavoritesDir() + name);
			break;

		case 21:	// DELETE LOCAL ITEM / ROOT
			// Folders with a sync state are refused. Unsynced ones follow the same local/server
			// split as a file delete.
			if (ctxitem.get("synchronize") == null)
			{
				if (FileUtils.isAbsolutePath(url))
					confirmDeleteItem(url);
				else
					deleteItem(url);
			}
			else
				ToastHelper.showToast(this, "Synchronized delete has not been implemented for folders", 2);
			break;

		case 22: // RENAME ROOT
			showRenameDialog(url);
			break;

		// Remote folder download: the picker result comes back as DOWNLOAD_TO_FOLDER_CHOOSER,
		// which fetches the tree into a subfolder named after the folder.
		case 23:
			replaceCache(url, name);
			break;

		case 24:
			confirmUploadScan(url);
			break;

		case 26:	// SYNCHRONIZE FOLDER
			// The flag passed on is true only when the current path is not synced; case 28 passes
			// the same.
			startFolderSync(url, name, !isSyncedPath(null));
			break;

		case 27:
			{
				// The local copy to clear is the current local folder plus the name. With no local
				// full path the dialog gets null and shows an empty name.
				String remdir = getLocalFullPath();
				if (remdir != null)
					remdir += name;
				confirmUnsynchronizeFolder(url, remdir);
			}
			break;

		case 28:
			startFolderSync(url, name, !isSyncedPath(null));
			break;

		case 29: // SET AS DEFAULT STORE
			setDefaultFolder(url);
			ToastHelper.showToast(this, getString(R.string.sync_toast_folder_default_to_fmt_s, url), 1);
			break;

		// Ids 41 to 43 list entries of the current local folder on disk; ids 44 to 48 list file
		// rows of the adapter.
		case 41:
			showCopySelection(getLocalFullPath());
			break;

		case 42:
			showDeleteSelection(getLocalFullPath());
			break;

		case 43:
			showUploadSelection(getLocalFullPath());
			break;

		case 44:
			// isFolderMode offers the adapter's file rows for deletion; updateIcon offers the same
			// rows for download.
			isFolderMode();
			break;

		case 45:
			updateIcon();
			break;

		case 46: // "SYNCHRONIZE..."
			applyBulkAction(SyncAction.SYNC);
			break;

		case 47: // "UNSYNCHRONIZE..."
			applyBulkAction(SyncAction.UNSYNC);
			break;

		case 48: // "START SYNCHRONIZATION..."
			applyBulkAction(SyncAction.STARTSYNC);
			break;

		default:
			didSomething = super.onContextItemSelected(item);
			break;
		}

		return didSomething;
	}

	/**
	 * For a local folder, the remote target is the current remote folder plus the folder name:
	 * "a:b:/docs/" and "pics" give fname "a:b" and folder "/docs/pics" (the third part keeps its
	 * separator here). For a remote folder, the local path is the current local folder plus the
	 * name, and no remote parts are passed. The url loses any trailing separator before the thread
	 * gets it.
	 */
	private void startFolderSync(String url, String name, boolean allowFolderSync)
	{
	   	String lpath = null;
	   	String fname = null;
	   	String fullremdir = null;
	   	boolean msOnLocal = FileUtils.isAbsolutePath(url);
	   	
	   	if (msOnLocal)
	   	{
	   		fullremdir = getRemoteFullPath();
	   		if (fullremdir != null)
	   		{
	   			String[] a = fullremdir.split(":");
	   			fname = a[0] + ":" + a[1];
	   			fullremdir = a.length > 2 ? a[2] : "";
	   			fullremdir += name;
	   		}
	   	}
	   	url = FileUtils.removeTrailingSeparator(url);
	   	lpath = msOnLocal ? url : getLocalFullPath() + name;
	   	new FolderSyncThread(this, url, msOnLocal, getApplicationContext(), lpath,
	   						 msOnLocal ? fname : null, msOnLocal ? fullremdir : null, allowFolderSync).start();
	}

	/**
	 * Returns a name not yet taken in the favorites folder. It tries the remote name first, then
	 * name(1) through name(998), with the counter placed before the extension, so "report.pdf"
	 * becomes "report(1).pdf". If all of these exist, it returns name(sync_failed) plus extension
	 * without checking that name. A null remote name returns loc_name unchanged.
	 */
	static String makeUniqueName(String rem_name, String loc_name, boolean deleteExisting)
	{
		if (rem_name != null)
		{
			String ext = "";
			int delim = rem_name.lastIndexOf('.');
			// The extension starts at the last dot, but only when that dot is not the first
			// character: "archive.tar.gz" splits off ".gz", while ".profile" has no extension.
			if (delim > 0)
			{
			   	ext = rem_name.substring(delim);
			   	rem_name = rem_name.substring(0, delim);
			}
			loc_name = rem_name + ext;
			for (int i = 1; i < 1000; ++i)
			{
				File tmp = new File(getFavoritesDir(), loc_name);
				if (!tmp.exists())
				{
					try
					{
						// When the flag is true, the free name is claimed with an empty file whose
						// modification time is set to 0, so the name is taken on disk before any
						// transfer runs. A failure to create the file is ignored, and the name is
						// still returned.
						if (deleteExisting)
						{
							if (tmp.createNewFile())
								tmp.setLastModified(0);
						}
					}
					catch(IOException e) {}
					return loc_name;
				}
				else
					loc_name = rem_name + "(" + i + ")" + ext;
			}
			loc_name = rem_name + "(sync_failed)" + ext;
		}
		return loc_name;
	}

	/**
	 * Reconciles the favorites folder with the favorites map from SyncCache. Each regular file
	 * whose name is a map key is compared with its entry, and the entry is removed once handled.
	 * Entries that remain have no matching local file and are all queued for download.
	 */
	protected final static void isOnline(Context context)
	{
		HashMap map = SyncCache.getFavoritesMap(context, true);
		if (map != null)
		{
			String favpath = getFavoritesDir();

	      	File dir = new File(favpath);
	      	File[] contents = dir.listFiles();
	      	if (contents != null)
			{
		      	for (File localitem : contents)
		      	{
		      		String lname = localitem.getName();
		      		HashMap mapitem = (HashMap)map.get(lname);
		      		if ((mapitem != null) && localitem.isFile())
		      		{
		      			// First check the MD5 - that can reveal when files get replaced
				      	String lmd5 = FileUtils.getMd5Hash(localitem);
					   	if (lmd5.equalsIgnoreCase((String)mapitem.get("hash")))
					   		map.remove(lname);
					   	else
					   	{
					   		// If the content differs and no timestamp is recorded, the file is
					   		// left alone. Otherwise a positive comparison queues a download of the
					   		// server copy and a negative one an upload to folderurl. Equal times
					   		// queue nothing, and in every case the entry is dropped.
					   		String mapl_ts = (String)mapitem.get("timestamp");
					   		if (mapl_ts == null)
					   			map.remove(lname);
					   		else
					   		{
					   			int del = FileUtils.compareDateToFile(mapl_ts, localitem);
					   			if (del > 0)
					   				TransferQueueFacade.enqueueDownload(context, (String)mapitem.get("url"), favpath, lname);
					   			else if (del < 0)
					   				TransferQueueFacade.enqueueUploadTo(context, localitem.getAbsolutePath(),
					   													lname, (String)mapitem.get("folderurl"));
					   			map.remove(lname);
					   		}
					   	}
		      		}
		      	}
			}

			if (map.size() > 0)
			{
				Set set = map.entrySet();
				Iterator i = set.iterator();
				while (i.hasNext())
				{
					Map.Entry e = (Map.Entry)i.next();
					String localname = (String)e.getKey();
					HashMap item = (HashMap)e.getValue();

					// The favorites only contain simple files
					if (((String)item.get("isfolder")).equals("1"))
						throw new RuntimeException("DeviceDataSource.enumFavorites cannot return isfolder == 1");

					// When the server name differs from the local key, an existing file with the
					// server name is reused (createNewFile leaves an existing file as it is).
					// Otherwise a free name is reserved with a placeholder file.
					String name = (String)item.get("name");
					if ((name != null) && !localname.equals(name))
					{
						File tmp = new File(favpath, name);
						if (tmp.exists())
						{
							try
							{
								tmp.createNewFile();
								localname = name;
							}
							catch(IOException e2) {}
						}
						else
							localname = makeUniqueName(name, localname, true);
					}
					// The download always targets the favorites folder under the chosen local
					// name.
					TransferQueueFacade.enqueueDownload(context, (String)item.get("url"), favpath, localname);
				}
			}
		}
	}
	
	/**
	 * Recursively mirrors a synced folder. Local entries missing from the listing are uploaded,
	 * whole subtrees included. Listed files are compared by hash and timestamp. Listing entries
	 * left over are then downloaded, or, for folders, recursed into with the child path and url. A
	 * missing local folder is created, and then everything in the listing is downloaded.
	 */
	protected final static void syncLocalFolder(Context context, String lpath, String url)
	{
		HashMap map = SyncCache.getFolderListing(context, url);

	   	File dir = new File(lpath);
	   	File[] contents = dir.listFiles();
	   	if (contents == null)
	   		dir.mkdirs();
	   	else
	   	{
	   		for (File localitem : contents)
	   		{
	   			String lname = localitem.getName();
	   			// Without a listing, every local entry counts as new and is uploaded.
	   			HashMap maprem = (map != null) ? (HashMap)map.get(lname) : null;
	   			if (maprem == null)
	   				queueUploadTree(context, url, "", localitem);
	   			else if (localitem.isFile())
	   			{
	   				// First check the MD5 - that can reveal when files get replaced
	   				String lmd5 = FileUtils.getMd5Hash(localitem);
		   			// A matching hash, or no server timestamp, drops the entry without any
		   			// transfer.
		   			if (lmd5.equalsIgnoreCase((String)maprem.get("hash")))
		   				map.remove(lname);
		   			else
		   			{
			   			String mapr_ts = (String)maprem.get("timestamp");
			   			if (mapr_ts == null)
			   				map.remove(lname);
			   			else
			   			{
			   				// A negative comparison uploads the file and drops the entry, and zero
			   				// just drops it. A positive one keeps the entry, so the loop below
			   				// queues a download over the local file.
			   				int del = FileUtils.compareDateToFile(mapr_ts, localitem);
			   				if (del <= 0)
			   				{
			   					if (del < 0)
			   						queueUploadTree(context, url, "", localitem);
			   					map.remove(lname);
			   				}
			   			}
		   			}
	   			}
	   		}
	   	}

	   	// A local subfolder that is also listed keeps its entry, since only files are compared
	   	// above, so it is synced through the recursive call here.
	   	if ((map != null) && (map.size() > 0))
	   	{
	 		Collection<HashMap> coll = map.values();
	 		Iterator<HashMap> i = coll.iterator();
	 		while (i.hasNext())
	 		{
	 			HashMap item = (HashMap)i.next();
				// lpath must end with a separator, because child names are appended to it
				// directly.
				if (((String)item.get("isfolder")).equals("1"))
					syncLocalFolder(context, lpath + (String)item.get("name") + File.separator,
											 (String)item.get("url"));
				else
	 				TransferQueueFacade.enqueueDownload(context, (String)item.get("url"), lpath, (String)item.get("name"));
	 		}
	   	}
	}

	/**
	 * Passes the url through removeLeadingSeparator. The result is the name used for queued
	 * uploads, and its parent is the upload folder.
	 */
	private static String getCachedUrl(String url)
	{
		return FileUtils.removeLeadingSeparator(url);
	}

	private void uploadItem(String url)
	{
	    // The device container path is the upload target; an empty one only logs an error. Online,
	    // the upload starts now into the parent of the relative name. Offline, it is queued and
	    // the user is told.
	    String target = SyncDeviceManager.getInstance(this).getContainerPath(true);
	    if (target.length() > 0)
	    	if (isConnected())
	    		FileTransferTask.uploadFile(this, url, target, FileUtils.getParentPathOrEmpty(getCachedUrl(url)));
	    	else
	    	{
	    		queueUpload(this, url, target);
	    		ToastHelper.showToastResource(this, R.string.sync_toast_files_queued_for_upload, 1);
	    	}
	    else
	    	Logger.error("Top level URI is empty for my device container. Try logging out and logging in again.");
	}

	static void queueUpload(Context context, String lurl, String remurl)
	{
    	TransferQueueFacade.enqueueUploadTo(context, lurl, getCachedUrl(lurl), remurl);
	}

	/**
	 * Walks a local tree and queues one upload per file. Each remote name is prefixed with the
	 * folder names above it, starting with lroot's own name: lroot "photos" holding "trip/a.jpg"
	 * with remuri "" queues "photos/trip/a.jpg". A path that does not exist queues nothing, and a
	 * folder that cannot be listed is skipped.
	 */
	static void queueUploadTree(Context context, String remurl, String remuri, File lroot)
	{
		if (lroot.isDirectory())
		{
			File[] contents = lroot.listFiles();
			if (contents != null)
				for (File localitem : contents)
					queueUploadTree(context, remurl, remuri + lroot.getName() + File.separator, localitem);
		}
		else if (lroot.exists())
		{
			TransferQueueFacade.enqueueUploadTo(context, lroot.getAbsolutePath(), remuri + lroot.getName(), remurl);
		}
	}

	/**
	 * The rename dialog is prefilled with the current file name. The listener gets the EditText so
	 * it can read the new name when OK is pressed.
	 */
	private void showRenameDialog(String url)
	{
		EditText edit = new EditText(this);

        String name = FileUtils.getFileName(url);
        edit.setText(name);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);

        new AlertDialog.Builder(this)
        		.setTitle(R.string.sync_dlg_title_confirm_rename_item)
        		.setMessage(R.string.sync_dlg_msg_confirm_rename_item)
        		.setView(edit)
        		.setPositiveButton(R.string.ok, new RenameClickListener(this, url, edit))
        		.setNegativeButton(R.string.cancel, null)
        		.show();
	}

	/**
	 * Collects every file under lpath and their total size, then asks for confirmation. A missing
	 * path yields zero files and a toast.
	 */
	private void confirmUploadScan(String lpath)
	{
		// The size of all the files to be uploaded (much like du)
		HashSet files = new HashSet();
		File tmp = new File(lpath);
		long size = tmp.exists() ? scanFileSize(tmp, new AcceptAllFileFilter(this), files) : 0;

		showUploadConfirmation(files, size);
	}

	/**
	 * With files found, the message shows count and bytes, and OK passes the same set of absolute
	 * paths to UploadClickListener; with none, only a toast appears.
	 */
	void showUploadConfirmation(HashSet files, long size)
	{
		if (files.size() > 0)
		{
			String msg = String.format(getString(R.string.sync_dlg_found_d_files_d_bytes), files.size(), size);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog dlg = builder.setTitle(R.string.sync_dlg_title_confirm_upload)
			       .setMessage(msg)
			       .setPositiveButton(R.string.ok, new UploadClickListener(this, files))
			       .setNegativeButton(R.string.cancel, null)
			       .create();
			dlg.show();
		}
		else
			ToastHelper.showToastResource(getApplicationContext(), R.string.sync_toast_no_files_found, 1);
	}

	/**
	 * Depth-first sum of file lengths; every file reached is added to the set as an absolute path.
	 * The filter applies only to directory listings, so a file passed in at the top is counted
	 * regardless.
	 */
	private static long scanFileSize(File dir, FileFilter filter, HashSet files)
	{
		long size = 0;
		if (dir.isDirectory())
		{
			File[] contents = dir.listFiles(filter);
			if (contents != null)
				for (File item : contents)
					size += scanFileSize(item, filter, files);
		}
		else
		{
			size += dir.length();
			files.add(dir.getAbsolutePath());
		}
		return size;
	}

	private void cacheUrl(String url, String name)
	{
		startFolderPicker(url, name, COPY_FOLDER_CHOOSER);
	}

	private void replaceCache(String url, String name)
	{
		startFolderPicker(url, name, DOWNLOAD_TO_FOLDER_CHOOSER);
	}

	/**
	 * url and name travel through the folder picker as pass-through values. onActivityResult reads
	 * them back at indices 0 and 1 and tells file download from folder download by request code.
	 */
	private void startFolderPicker(String url, String name, int code)
	{
		BrowseFoldersActivity.launchFolderBrowser(this, code, new String[] {url, name}, true, false);
	}

	/**
	 * The url comes back under MOVE_FOLDER_CHOOSER, which copies it into a local folder or uploads
	 * it to a remote one.
	 */
	private void pickItemDestination(String url)
	{
		BrowseFoldersActivity.launchFolderBrowser(this, MOVE_FOLDER_CHOOSER, new String[] {url}, true, true);
	}

	/**
	 * Multi-item version of pickItemDestination; the url strings are copied into the array in list
	 * order.
	 */
	void pickItemsDestination(ArrayList urls)
	{
		String s[] = new String[urls.size()];
		Iterator i = urls.iterator();
		int j = 0;
		while (i.hasNext())
		{
			s[j] = (String)i.next();
			++j;
		}

		BrowseFoldersActivity.launchFolderBrowser(this, MOVE_FOLDER_CHOOSER, s, true, true);
	}

	/**
	 * Each (name, url) pair is flattened to "url/name" for pass-through, and onActivityResult
	 * splits it at the first slash.
	 */
	void pickDownloadDestination(ArrayList urls)
	{
		String s[] = new String[urls.size()];
		Iterator i = urls.iterator();
		int j = 0;
		while (i.hasNext())
		{
			Pair p = (Pair)i.next();
			s[j] = (String)p.second + "/" + (String)p.first;
			++j;
		}

		BrowseFoldersActivity.launchFolderBrowser(this, DOWNLOAD_FOLDERS_CHOOSER, s, true, false);
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled picker does nothing; for any other result the request code picks the branch.
	    if (resultCode != RESULT_CANCELED)
	    {
	    	// Download operations
		    if ((requestCode == COPY_FOLDER_CHOOSER) || (requestCode == DOWNLOAD_TO_FOLDER_CHOOSER))
		    {
		    	String chooseurl = null;
		    	String remname = null;

		    	String resultstr = data.getStringExtra("folder-result");
		    	String[] passthruarg = data.getStringArrayExtra("folder-passthru");
		    	// Both url and name must come back from pass-through, or nothing happens.
		    	if ((passthruarg != null) && (passthruarg.length > 1))
		    	{
		    		chooseurl = passthruarg[0];
		    		remname = passthruarg[1];
		    	}
		    	if ((resultstr != null) && (chooseurl != null) && (remname != null))
		    	{
					// A single file downloads straight into the chosen folder. A folder is fetched
					// by DownloadFoldersTask into chosen folder + name + separator, so
					// "/sdcard/dl/" and "pics" give "/sdcard/dl/pics/".
					if (requestCode == COPY_FOLDER_CHOOSER)
						FileTransferTask.downloadFile(this, resultstr, false, remname, chooseurl);
					else
						new DownloadFoldersTask(this).execute(new String[]{resultstr + remname + File.separator, chooseurl});
				}
			}

			if (requestCode == MOVE_FOLDER_CHOOSER)
			{
				String resultstr = data.getStringExtra("folder-result");
		    	String[] passthruarg = data.getStringArrayExtra("folder-passthru");
		    	if ((resultstr != null) && (passthruarg != null) && (passthruarg.length > 0))
		    	{
		    		// An absolute destination means a local copy. Each file goes to the chosen
		    		// path concatenated with its name, so that path must end with a separator.
		    		// Otherwise the destination is a remote path, split at colons as elsewhere:
		    		// one item uploads directly, and several go through UploadSelectedTask.
		    		if (FileUtils.isAbsolutePath(resultstr))
		    		{
			    		for (int i = 0; i < passthruarg.length; ++i)
			    		{
			    			File f = new File(passthruarg[i]);
			    			FileUtils.copyFile(f, new File(resultstr + f.getName()));
			    		}
		    		}
			    	else
			    	{
				    	String[] a = resultstr.split(":");
				    	String fname = a[0] + ":" + a[1];
				    	String fullremdir = a.length > 2 ? FileUtils.removeLeadingSeparator(resolvePath(a[2])) : "";
				    	if (passthruarg.length == 1)
				    		FileTransferTask.uploadFile(this, passthruarg[0], fname, fullremdir);
				    	else
				    		new UploadSelectedTask(this, passthruarg, fname, fullremdir).execute();
					}
				}
			}

			if (requestCode == DOWNLOAD_FOLDERS_CHOOSER)
			{
				String resultstr = data.getStringExtra("folder-result");
		    	String[] passthruarg = data.getStringArrayExtra("folder-passthru");
		    	if ((resultstr != null) && (passthruarg != null) && (passthruarg.length > 0))
		    		for (String s : passthruarg)
		    		{
		    			// The url part ends at the first slash; entries with no slash, or one at
		    			// index 0, are skipped.
		    			int p = s.indexOf("/");
		    			if (p > 0)
		    			{
		    				String url = s.substring(0, p);
		    				String name = s.substring(p + 1);
				    		TransferQueueFacade.enqueueDownload(getApplicationContext(), url, resultstr, name);
		    			}
		    		}
			}
		}
	}

	/**
	 * Deletes a file or a whole folder tree. Success refreshes the list; failure shows a folder or
	 * file message depending on what the path is.
	 */
	final void deleteLocalItem(final String lpath)
	{
		File tmp = new File(lpath);
		if (FileUtils.deleteRecursively(tmp))
			refresh();
		else if (tmp.isDirectory())
			ToastHelper.showToastResource(getApplicationContext(), R.string.sync_folder_delete_failure, 1);
		else
			ToastHelper.showToastResource(getApplicationContext(), R.string.sync_file_delete_failure, 2);
	}

	/**
	 * Each group selection lists the current local folder through its own filter, then passes the
	 * files to the shared dialog with a callback for the chosen ones.
	 */
	private void showCopySelection(final String lpath)
	{
		File tmp = new File(lpath);
		showFileChoiceDialog(tmp.listFiles(new LocalFileFilter(this)), R.string.sync_menu_ctx_filecopy, new AbsolutePathCollector(this));
	}
	
	private void showDeleteSelection(final String lpath)
	{
	   	File tmp = new File(lpath);
		showFileChoiceDialog(tmp.listFiles(new LocalFileFilterB(this)), R.string.sync_menu_ctx_filedelete, new ListForwarder(this));
	}

	private void showUploadSelection(final String lpath)
	{
	   	File tmp = new File(lpath);
		showFileChoiceDialog(tmp.listFiles(new LocalFileFilterC(this)), R.string.sync_menu_ctx_fileupload, new FileSizeCallback(this));
	}

	/**
	 * Sorting comes before the labels are built, so index i in the labels, in chkd and in objs
	 * refers to the same file. Both listeners share chkd, and the OK listener reads the user's
	 * ticks from it. An empty or unlistable folder, or no callback, shows a toast instead.
	 */
	private void showFileChoiceDialog(File[] objs, int labelcode, PathListCallback callback)
	{
		if ((objs == null) || (objs.length <= 0) || (callback == null))
			ToastHelper.showToastResource(this, R.string.sync_group_no_items, 1);
		else
		{
			Arrays.sort(objs, new FileNameComparator(this));
			String[] items = new String[objs.length];
			boolean[] chkd = new boolean[objs.length];
			int i = 0;
			for (File objitem : objs)
			{
				items[i] = objitem.getName();
				++i;
			}

			AlertDialog dlg = new AlertDialog.Builder(this)
		  							.setTitle(R.string.sync_group_pick_items)
		  							.setMultiChoiceItems(items, chkd, new FileChoiceListener(this, chkd))
		  							.setPositiveButton(labelcode, new CheckedFilesClickListener(this, chkd, objs, callback))
		  							.setNegativeButton(R.string.cancel, null)
		  							.create();
			dlg.setOnShowListener(new DisablePositiveOnShowListener(this));
			dlg.show();
		}
	}

	/**
	 * Collects (name, url) pairs for adapter rows that are files with a non-empty name and url,
	 * and offers them in a multi-choice dialog under the delete label; PathsCallback gets the
	 * chosen pairs.
	 */
	private void isFolderMode()
	{
        BaseAdapter list = getAdapter();

        ArrayList items = new ArrayList();
        int count = list.getCount();
        for (int i = 0; i < count; ++i)
        {
        	String name = null;
        	String url = null;
        	HashMap hashitem = (HashMap)list.getItem(i);
			if (((String)hashitem.get("isfolder")).equals("0"))
			{
	        	name = (String)hashitem.get("name");
	        	url = (String)hashitem.get("url");
	        	if ((name != null) && (name.length() > 0) && (url != null) && (url.length() > 0))
					items.add(new Pair(name, url));
			}
        }

        showItemChoiceDialog(items, R.string.sync_menu_ctx_filedelete, new PathsCallback(this));
	}

	/**
	 * Same row collection as isFolderMode, offered under the download label with ListCallback.
	 */
	private void updateIcon()
	{
        BaseAdapter list = getAdapter();
     
        ArrayList items = new ArrayList();
        int count = list.getCount();
        for (int i = 0; i < count; ++i)
        {
        	String name = null;
        	String url = null;
        	HashMap hashitem = (HashMap)list.getItem(i);
			if (((String)hashitem.get("isfolder")).equals("0"))
			{
				name = (String)hashitem.get("name");
		        url = (String)hashitem.get("url");
		        if ((name != null) && (name.length() > 0) && (url != null) && (url.length() > 0))
					items.add(new Pair(name, url));
			}
        }
        
        showItemChoiceDialog(items, R.string.sync_menu_ctx_filedownload, new ListCallback(this));
	}
	
	/**
	 * Filters the adapter's file rows with the same tests the context menu applies to a single
	 * row. SYNC keeps remote rows that are not yet favorites. UNSYNC keeps favorites: local ones
	 * by name inside the favorites folder, remote ones by url when isSyncable(). STARTSYNC keeps
	 * synced rows not in state "ok".
	 */
	private void applyBulkAction(SyncAction action)
	{
        BaseAdapter list = getAdapter();

        String name = null;
        String url = null;
        ArrayList items = new ArrayList();
        int count = list.getCount();
        for (int i = 0; i < count; ++i)
        {
        	HashMap hashitem = (HashMap)list.getItem(i);
			if (!((String)hashitem.get("isfolder")).equals("0"))
				continue;

        	name = (String)hashitem.get("name");
        	url = (String)hashitem.get("url");
        	if ((name != null) && (name.length() > 0) && (url != null) && (url.length() > 0))
        		switch (action)
        		{
        		case SYNC:
        			if (!FileUtils.isAbsolutePath(url))
	        			if (!SyncCache.isFavorite(this, url))
	        				items.add(new Pair(name, url));
        			break;
        			
        		case UNSYNC:
        			if (FileUtils.isAbsolutePath(url))
        			{
        				String lpath = resolvePath(FileUtils.getParentPathOrEmpty(url));
        				if (getFavoritesDir().equals(lpath))
        				{
        					String fname = FileUtils.getFileName(url);
		        			if (SyncCache.isFavorite(this, fname))
		        			{
		        				// Unsync needs the server url, so local favorites contribute their
		        				// rurl instead of their path.
		        				items.add(new Pair(name, hashitem.get("rurl")));
		        			}
	        			}
        			}
        			else if (SyncCache.isFavorite(this, url))
        			{
	        			if (isSyncable())
	        			{
	        				items.add(new Pair(name, url));
	        			}
        			}
        			break;
        			
        		case STARTSYNC:
					if (!"ok".equals((String)hashitem.get("synchronize")))
					{
						boolean allowSyncOnly = (getRemoteFullPath() != null) && isSyncedPath(null);
						if (allowSyncOnly)
							items.add(new Pair(name, url));
						else if (FileUtils.isAbsolutePath(url))
						{
		        			String lpath = resolvePath(FileUtils.getParentPathOrEmpty(url));
		        			if (getFavoritesDir().equals(lpath))
		        				if (SyncCache.isFavorite(this, FileUtils.getFileName(url)))
		        					items.add(new Pair(name, url));
						}
						else if (SyncCache.isFavorite(this, url))
		        			items.add(new Pair(name, url));
					}
        			break;
        		}
        }

        switch (action)
        {
        case SYNC:
        	showItemChoiceDialog(items, R.string.sync_menu_ctx_filesynchronize, new QueueFilesCallback(this));
        	break;

        case UNSYNC:
        	showItemChoiceDialog(items, R.string.sync_menu_ctx_fileunsynchronize, new UnsyncConfirmCallback(this));
        	break;
        }
	}

	/**
	 * Uses the same index alignment as showFileChoiceDialog. items is sorted in place before the
	 * labels are taken from each pair's first element, so the caller's list is reordered as well.
	 */
	private void showItemChoiceDialog(ArrayList items, int labelcode, ListResultCallback callback)
	{
		if ((items == null) || (items.size() <= 0) || (callback == null))
			ToastHelper.showToastResource(this, R.string.sync_group_no_items, 1);
		else
		{
			Collections.sort(items, new PairComparator(this));
			String[] labelitems = new String[items.size()];
			boolean[] chkd = new boolean[items.size()];
			int i = 0;
			Iterator iter = items.iterator();
			while (iter.hasNext())
			{
				labelitems[i] = (String)(((Pair)iter.next()).first);
				++i;
			}

			AlertDialog dlg = new AlertDialog.Builder(this)
									.setTitle(R.string.sync_group_pick_items)
									.setMultiChoiceItems(labelitems, chkd,
														 new FolderChoiceListener(this, chkd))
									.setPositiveButton(labelcode, new PairSelectionListener(this, chkd, items, callback))
									.setNegativeButton(R.string.cancel, null)
									.create();
			dlg.setOnShowListener(new DisableButtonOnShowListener(this));
			dlg.show();
		}
	}

	/**
	 * Uses the singular message for one url and a count-formatted one otherwise; the whole list
	 * goes to DeleteFilesClickListener on OK.
	 */
	void confirmDeleteItems(ArrayList urls)
	{
		String msg = urls.size() == 1 ? getString(R.string.sync_dlg_msg_confirm_delete_item) :
			                            getString(R.string.sync_dlg_msg_confirm_delete_fmt_s_items, urls.size()); 

		new AlertDialog.Builder(this)
						.setTitle(R.string.sync_dlg_title_confirm_delete_item)
						.setMessage(msg)
						.setPositiveButton(R.string.ok, new DeleteFilesClickListener(this, urls))
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
	}

	/**
	 * Confirms deleting one local path; the path goes to PathActionClickListener on OK.
	 */
	private void confirmDeleteItem(String url)
	{
   		new AlertDialog.Builder(this)
   						.setTitle(R.string.sync_dlg_title_confirm_delete_item)
   						.setMessage(R.string.sync_dlg_msg_confirm_delete_item)
   						.setPositiveButton(R.string.ok, new PathActionClickListener(this, url))
   						.setNegativeButton(R.string.cancel, null)
   						.create()
   						.show();
	}

	/**
	 * Wraps one url in an array for the server-delete confirmation.
	 */
	private void deleteItem(String url)
	{
	   	String[] arr = new String[1];
	   	arr[0] = url;
   		confirmServerDelete(arr);
	}

	/**
	 * Server deletes need a connection; offline, only a toast is shown.
	 */
	void confirmServerDelete(String[] urls)
	{
	    if (!isConnected())
   			ToastHelper.showToastResource(getApplicationContext(), R.string.sync_dlg_msg_cant_delete_offline_item, 2);
	    else
		   	new AlertDialog.Builder(this)
		   					.setTitle(R.string.sync_dlg_title_confirm_delete_item)
	   						.setMessage(R.string.sync_dlg_msg_confirm_delete_server_item)
	   						.setPositiveButton(R.string.ok, new MultiDeleteClickListener(this, urls))
	   						.setNegativeButton(R.string.cancel, null)
	   						.create()
	   						.show();
	}

	/**
	 * The extra checkbox is attached only when connected. Offline it stays hidden and unchecked,
	 * so the listener always sees it unchecked.
	 */
	private void confirmDeleteWithServerOption(String url, final String itemurl,
											   final String name)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.check_box, null);
	    final CheckBox chk = (CheckBox)view.findViewById(R.id.check_box);
	    chk.setText(R.string.sync_dlg_msg_also_delete_server_item);
	    chk.setChecked(false);
	    if (isConnected())
	    	builder.setView(view);

		builder.setTitle(R.string.sync_dlg_title_confirm_delete_item)
				.setMessage(R.string.sync_dlg_msg_confirm_delete_item)
				.setPositiveButton(R.string.ok, new ConfirmRemoveClickListener(this, url, chk, itemurl))
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	/**
	 * Android raises BadTokenException when a dialog is shown after the activity's window is gone;
	 * it is caught and ignored here.
	 */
	final void showItemInfo(String info)
	{
		try
		{
			new AlertDialog.Builder(this)
							.setTitle(R.string.sync_menu_ctx_fileshowinfo)
							.setMessage(info)
							.setPositiveButton(R.string.ok, null)
							.show();
			// Hide the progress indicator turned on by navigateTo()
			setProgressBarIndeterminateVisibility(false);
		}
		catch(WindowManager.BadTokenException e) {}
	}

	/**
	 * Starts RemoteLoadThread for currdir with the progress indicator turned on.
	 */
	private void navigateTo(String currdir, String origin)
	{
		setProgressBarIndeterminateVisibility(true);
		RemoteLoadThread thread = new RemoteLoadThread(this, currdir);
		thread.start();
	}

	/**
	 * The dialog names the registered local file: the parent of lname, a separator, then the
	 * favorite's stored local name. With no registered name it shows lname and passes null to the
	 * listener. The delete-local checkbox starts checked.
	 */
	private void confirmUnsynchronize(String remurl, String lname)
	{
		String localname = SyncCache.getFavoriteName(this, remurl);
		if (localname.length() > 0)
			localname = FileUtils.getParentPathOrEmpty(lname) + File.separator + localname;
		else
			localname = null;

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.check_box, null);
	    final CheckBox chk = (CheckBox)view.findViewById(R.id.check_box);
	    chk.setText(R.string.sync_dlg_msg_delete_local_items);
	    chk.setChecked(true);
	    builder.setView(view);

    	builder.setTitle(R.string.sync_dlg_title_confirm_unsynchronize)
				.setMessage(getString(R.string.sync_dlg_msg_confirm_unsynchronize_fmt_s,
						localname != null ? localname : lname))
				.setPositiveButton(R.string.ok, new ClearFolderClickListener(this, remurl, chk, localname))
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	/**
	 * Same dialog as confirmUnsynchronize, for folders. lpath names the local copy, and a null
	 * lpath shows an empty name.
	 */
	private void confirmUnsynchronizeFolder(String remurl, String lpath)
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.check_box, null);
	    final CheckBox chk = (CheckBox)view.findViewById(R.id.check_box);
	    chk.setText(R.string.sync_dlg_msg_delete_local_items);
	    chk.setChecked(true);
	    builder.setView(view);

    	builder.setTitle(R.string.sync_dlg_title_confirm_unsynchronize)
				.setMessage(getString(R.string.sync_dlg_msg_confirm_unsynchronize_fmt_s,
									  lpath != null ? lpath : ""))
				.setPositiveButton(R.string.ok, new ClearCacheClickListener(this, remurl, chk, lpath))
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	/**
	 * Posts the refresh to the UI thread, so sync threads can call this directly.
	 */
	final void onSyncedFoldersChanged()
    {
        runOnUiThread(new RefreshRunnable(this));
    }

	protected static void onPathDeleted(String in)
	{
	}
}
