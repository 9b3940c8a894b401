/*
 * List adapter that shows the activity's picture source as rows with a thumbnail, a title, a
 * formatted date and a formatted size. Rows are recycled through a view holder stored as the view
 * tag, so subviews are looked up only when a row is first inflated. An entry with no thumbnail yet
 * shows a loading placeholder and its file extension in two overlaid labels. Once the entry has a
 * thumbnail, those labels are cleared.
 */
package com.obdator.security.sync;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

class PictureListAdapter extends BaseAdapter
{
	final BrowsePicturesActivity activity;
	
    private Drawable placeholder;
    
	PictureListAdapter( BrowsePicturesActivity activity )
	{
		this.activity = activity;
		// The placeholder drawable is loaded once and shared by every row that still lacks a
		// thumbnail.
		placeholder = activity.getResources().getDrawable( R.drawable.sync_loading );
	}
	
	public int getCount()
	{
		// A null picture source yields zero rows.
		return ( activity.pictureSource == null ) ? 0 : activity.pictureSource.size();
	}

	public Object getItem( int position )
	{
		// Returns the position boxed as an Integer, not the picture entry.
		return position;
	}

	public long getItemId( int position )
	{
		return position;
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView;
		
		PictureViewHolder holder;
		if ( convertView == null )
		{
			view = activity.getLayoutInflater().inflate( R.layout.new_sync_picturelist_item, null );

			// Save references to the subviews in our convertView
			holder = new PictureViewHolder( this );

			ImageView imageView = (ImageView) view.findViewById( R.id.thumbnail );
			holder.thumbnail = imageView;

			TextView textView = (TextView) view.findViewById( R.id.thumbnail_ext );
			holder.extLabel = textView;
			textView = (TextView) view.findViewById( R.id.thumbnail_ext_bg );
			holder.extLabelBackground = textView;

			textView = (TextView) view.findViewById( R.id.title );
			holder.titleLabel = textView;

			textView = (TextView) view.findViewById( R.id.desc1 );
			holder.descLabel1 = textView;
			textView = (TextView) view.findViewById( R.id.desc2 );
			holder.descLabel2 = textView;

			view.setTag( holder );
		}
		else
		{
			// A recycled view carries the holder set when it was inflated, because every inflated
			// row gets one.
			holder = (PictureViewHolder) view.getTag();
		}

		// Retrieve the picture entry for this list position
		PictureEntry entry = (PictureEntry) activity.pictureSource.getItem( position );

		// The entry name is passed as the path argument, so the extension label is taken from the
		// name.
		bindThumbnail( holder, entry.thumbnail, entry.name );
		holder.titleLabel.setText( entry.name );
		holder.descLabel1.setText( FileUtils.formatDisplayDate( entry.timestamp ) );

		String fileSize = FileUtils.formatFileSize( entry.size );
		holder.descLabel2.setText( fileSize );

		return view;
	}

	private void bindThumbnail( PictureViewHolder holder, Drawable image, String path )
	{
		if ( image == null )
		{
			holder.thumbnail.setImageDrawable( placeholder );
			String ext = FileUtils.getFileExtension( path );
			holder.extLabel.setText( ext );
			holder.extLabelBackground.setText( ext );
		}
		else
		{
			holder.thumbnail.setImageDrawable( image );
			// The labels are cleared because a recycled row may still show the extension of an
			// earlier entry.
			holder.extLabel.setText( "" );
			holder.extLabelBackground.setText( "" );
		}
	}
}
