/*
 * Static access point to one shared transfer queue, created lazily on first use and then returned
 * to every caller. The queue is built with the first context passed in, the transfer status
 * activity class and a fixed alarm name. Later contexts are used only as arguments to queue calls.
 * Each static method forwards to the matching queue method.
 */
package com.obdator.security.sync;

import android.content.Context;

public class TransferQueueFacade
{
	private static TransferQueue queue = null;
	
	private static TransferQueue getQueue( Context context )
	{
		if ( queue == null )
		{
			queue = new TransferQueue( context, FileTransferStatusActivity.class, "PROCESS_QUEUE_ALARM_SYNC" );
		}
			
		return ( queue );
	}

	public static TransferQueue queueFor( Context context )
	{
		return( getQueue( context ) );
	}

	public static void  startTransfers( Context context )
	{
		getQueue( context ).startTransfers();
	}
	
	public static void addCallback( Context context, SaveCallback callback )
	{
		getQueue( context ).setSaveCallback( callback );
	}
	
	public static void enqueueUpload( Context context, String fileName, String destPathName )
	{
		// Uploads queued through this method pass an empty container name.
		getQueue( context ).queueUpload( context, fileName, destPathName, "" );
	}
	
	public static void enqueueUploadTo( Context context, String url, String destPathName, String containerName )
	{
		getQueue( context ).queueUpload( context, url, destPathName, containerName );
	}

	public static void enqueueDownload( Context context, String url, String destPathName, String containerName )
	{
		getQueue( context ).queueDownload( context, url, destPathName, containerName );
	}

	public static void addObserver( Context context, QueueListener listener )
	{
		getQueue( context ).addListener( listener );
	}

	public static void removeObserver( Context context, QueueListener listener )
	{
		getQueue( context ).removeListener( listener );
	}
}
