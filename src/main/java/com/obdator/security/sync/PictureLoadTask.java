/*
 * Loads the image and video files of one remote folder into the activity's picture list, then
 * fetches their thumbnails in the background. onPreExecute shows the loading state and replaces
 * the picture source with a new empty list. doInBackground fills the list from the cached folder
 * listing, publishes once to attach the adapter, then publishes again after each thumbnail attempt
 * so the list redraws. onPostExecute shows the no-items text when nothing was found and hides the
 * progress indicators.
 */
package com.obdator.security.sync;

import android.view.View;
import android.widget.TextView;

import com.obdator.security.BackgroundTask;
import com.obdator.security.complete.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

class PictureLoadTask extends BackgroundTask<Void, Integer, Void>
{
	final BrowsePicturesActivity activity;
	private String folderPath;

	public PictureLoadTask( BrowsePicturesActivity activity, String folderPath )
	{
		super();

		this.activity = activity;
		this.folderPath = folderPath;
	}

	@Override
	protected void onPreExecute()
	{
		activity.setProgressBarIndeterminateVisibility( true );
		activity.findViewById( R.id.ListViewEmptyProgBar ).setVisibility( View.VISIBLE );

		TextView emptyText = (TextView) activity.findViewById( R.id.ListViewEmptyText );
		emptyText.setText( R.string.loading );
		
		// The list is created before the background work starts, so doInBackground always has a
		// non-null list to fill.
		activity.pictureSource = new PictureList();
	}

	@Override
	protected void onProgressUpdate( Integer... progress )
	{
		// The first progress update attaches the adapter; later updates only notify it that the
		// data changed.
		if ( activity.pictureListView.getAdapter() == null )
		{
			PictureListAdapter adapter = new PictureListAdapter( activity );
			activity.pictureListView.setAdapter( adapter );
		}
		else
		{
			((PictureListAdapter)activity.pictureListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected Void doInBackground( Void... params )
	{
		HashSet loadedItems = new HashSet();
		
		HashMap hmRemoteFiles = SyncCache.getFolderListingWithParent( activity.getApplicationContext(), folderPath, false, null, true );
		if ( hmRemoteFiles != null && hmRemoteFiles.size() > 0 )
		{
			Iterator it = null;
			it = hmRemoteFiles.values().iterator();

			while ( it.hasNext() )
			{
				HashMap fileEntry = (HashMap) it.next();
				String isFolder = (String) fileEntry.get( "isfolder" );

				if ( !isFolder.equals( "1" ) )
				{
					String fileName = (String) fileEntry.get( "name" );
					if ( isMediaPath( fileName ) )
					{					
						// The set drops repeated urls, so a file that appears twice in the listing
						// is added once.
						if ( loadedItems.add( fileEntry.get("url") ) == true )
						{
							activity.pictureSource.add( (String) fileEntry.get( "url" ),
														(String) fileEntry.get( "name" ),
														(String) fileEntry.get( "timestamp" ),
														(String) fileEntry.get( "size" ) );
						}
					}
				}
			}
		}
		
		loadedItems.clear();
		
		// Publishing here attaches the adapter as soon as the list is filled, before any thumbnail
		// is fetched.
		publishProgress( 0 );
		
		for ( int i = 0; i < activity.pictureSource.size(); i++ )
		{
			PictureEntry entry = activity.pictureSource.getItem( i );
			if ( entry != null )
			{
				// Only entries that still lack a thumbnail are fetched, at 96 by 96.
				if ( entry.thumbnail == null )
				{
					boolean accepted = activity.pictureSource.isAccepted( entry.path );
					if ( accepted )
					{
						entry.thumbnail = SyncCache.getThumbnail( activity.getApplicationContext(), entry.path, 96, 96 );
					}
					
					publishProgress( 1 );
				}
			}
		}

		return ( null );
	}

	private boolean isMediaPath( String fileName )
	{
		boolean result = false;
		
		String mimeType = FileUtils.getMimeType( fileName );
		if ( mimeType != null )
		{
			// A file is kept only when the mime type derived from its name starts with image/ or
			// video/; a null type means the file is skipped.
			if ( mimeType.startsWith( "image/" ) || mimeType.startsWith( "video/" ) )
				result = true;
		}
		
		return ( result );
	}
	
	@Override
	protected void onPostExecute( Void result )
	{
		if ( activity.pictureSource.size() < 1 )
		{
			TextView emptyText = (TextView) activity.findViewById( R.id.ListViewEmptyText );
			emptyText.setText( R.string.no_items );
		}
		
		activity.findViewById( R.id.ListViewEmptyProgBar ).setVisibility( View.GONE );
		activity.setProgressBarIndeterminateVisibility( false );
	}
}
