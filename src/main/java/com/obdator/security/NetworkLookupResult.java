/*
 * Cache record for one lookup query: the location text and coordinates that are copied back into
 * the activity on a cache hit.
 */
package com.obdator.security;

class NetworkLookupResult
{
	final PrivacyAuditNetworkActivity activity;

	double latitude;
	double longitude;
	String location;

	NetworkLookupResult(PrivacyAuditNetworkActivity activity)
	{
		this.activity = activity;
	}
}
