/*
 * Runnable that asks the transfer status activity to update its empty-list state when run.
 */
package com.obdator.security.sync;

class TransferRefreshTask implements Runnable
{
	final FileTransferStatusActivity activity;

	TransferRefreshTask( FileTransferStatusActivity activity )
	{
		this.activity = activity;
	}

	public void run()
	{
		activity.updateEmptyState();
	}
}
