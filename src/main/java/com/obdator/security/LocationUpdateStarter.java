package com.obdator.security;

/** Registers the location listener for the finder's current provider;
 * posted to the finder's handler.
 */
class LocationUpdateStarter implements Runnable {

	final LocationFinder locator;
	
	LocationUpdateStarter(final LocationFinder locator) {
		this.locator = locator;
	
	}
	
	/**
	 * Runs on the handler's thread and asks for updates every 1000 ms with no minimum distance.
	 * providerName is read at run time, so each pass uses its own provider.
	 */
	@Override
	public void run() {
		this.locator.locationListener = new LocationUpdateListener(this);
		this.locator.locationManager.requestLocationUpdates(this.locator.providerName, 1000, 0, this.locator.locationListener);
	} 
	
}
