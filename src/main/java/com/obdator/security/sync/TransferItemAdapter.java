/*
 * Builds or recycles one row of the transfer status list for a queued transfer item, showing its
 * file name and a state chosen from the item's flags. Processed items show a status from the
 * activity: success or canceled in black, failure in red. Items not yet started show the pending
 * status in blue. The item in progress shows the queue's status text and a progress bar. Icons and
 * labels come from RowStatus values supplied by the activity.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdator.security.complete.R;

class TransferItemAdapter implements ItemViewFactory
{
	final FileTransferStatusActivity activity;

	private Context context;
	private int layoutResId;
	private LayoutInflater inflater;

	public TransferItemAdapter( FileTransferStatusActivity activity, Context context, int layoutResId )
	{
		this.activity = activity;
		this.context = context;
		this.layoutResId = layoutResId;
		
	    inflater = (LayoutInflater)context.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
	}
	
	public View createView( TransferQueue queue, View convertView, ViewGroup parent, SyncTransferItem item )
	{
		LinearLayout rowView;

		// Only a recycled view whose class is exactly LinearLayout is reused; any other view gets
		// a fresh row.
		if ( convertView == null || convertView.getClass() != LinearLayout.class )
		{
			// Create new row view if none to recycle
			rowView = new LinearLayout( context );
			// Inflating with attachToRoot set to true adds the layout's views as children of the
			// new LinearLayout, so the findViewById calls below search inside it.
			inflater.inflate( layoutResId, rowView, true );
		}
		else
		{
			// Reuse existing view
			rowView = (LinearLayout) convertView;
		}
		
		ImageView rowImage = (ImageView) rowView.findViewById( R.id.transferRowImage );
		TextView topLabel = (TextView) rowView.findViewById( R.id.transferTopLabel );
		TextView middleLabel = (TextView) rowView.findViewById( R.id.transferMiddleLabel );
		TextView bottomLabel = (TextView) rowView.findViewById( R.id.transferBottomLabel );
		ProgressBar progressBar = (ProgressBar) rowView.findViewById( R.id.transferProgressBar );
		
		String fileName = item.getFileName();
		// Only the text after the last slash is shown, so /sdcard/Sync/photo.jpg becomes
		// photo.jpg; a name with no slash is shown whole.
		int slashIndex = fileName.lastIndexOf( "/" );
		if( slashIndex != -1 )
		{
			fileName = fileName.substring( slashIndex + 1, fileName.length() );
		}
		
		topLabel.setText( fileName );
		// Error is checked before canceled, so an item that is both errored and canceled shows the
		// failure status.
		if ( item.isProcessed() )
		{
			// Each branch sets the visibility of every label because a recycled row may still
			// carry the layout of another state.
			middleLabel.setVisibility( View.GONE );
			progressBar.setVisibility( View.GONE );
			bottomLabel.setVisibility( View.VISIBLE );
			if ( !item.isError() )
			{
				if ( !item.isCanceled() )
				{
					RowStatus status = activity.getSuccessStatus( item );
					rowImage.setImageResource( status.iconResId );
					bottomLabel.setText( status.label );
					bottomLabel.setTextColor( Color.BLACK );
				}
				else
				{
					RowStatus status = activity.getCanceledStatus( item );
					rowImage.setImageResource( status.iconResId );
					bottomLabel.setText( status.label );
					bottomLabel.setTextColor( Color.BLACK );
				}
			}
			else
			{
				RowStatus status = activity.getFailedStatus( item );
				rowImage.setImageResource( status.iconResId );
				bottomLabel.setText( status.label );
				bottomLabel.setTextColor( Color.RED );
			}
		}
		else if ( !item.isInProgress() )
		{
			middleLabel.setVisibility( View.GONE );
			bottomLabel.setVisibility( View.VISIBLE );
			RowStatus status = activity.getPendingStatus( item );
			rowImage.setImageResource( status.iconResId );
			bottomLabel.setText( status.label );
			bottomLabel.setTextColor( Color.BLUE );
			progressBar.setVisibility( View.GONE );
			progressBar.setMax( 100 );
		}
		else if ( item.isInProgress() )
		{
			middleLabel.setVisibility( View.VISIBLE );
			middleLabel.setText( queue.getStatus() );
			bottomLabel.setVisibility( View.GONE );
			progressBar.setVisibility( View.VISIBLE );
			RowStatus status = activity.getStatus( item );
			rowImage.setImageResource( status.iconResId );
			// The bar shows the queue's transfer count as its progress value.
			progressBar.setProgress( queue.getTransferCount() );
		}
		
		return ( rowView );
	}
}
