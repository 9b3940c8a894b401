package com.obdator.security.sync;

/**
 * Pairs a label resource id with an icon resource id for one transfer row state.
 */
public class RowStatus
{
	int label;
	int iconResId;
	
	public RowStatus( int label, int iconId )
	{
		this.label = label;
		this.iconResId = iconId;
	}
}
