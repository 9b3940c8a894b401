package com.obdator.security;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.obdator.security.complete.R;

import java.util.Date;

/** Location update listener for the LocationFinder; replies by SMS
 * or keeps the location for a web response.
 */
class LocationUpdateListener implements LocationListener {

	final LocationUpdateStarter starter;
	
	LocationUpdateListener(final LocationUpdateStarter starter) {
		this.starter = starter;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Logger.debug("MobileShield", "Location changed, accuracy: " + location.getAccuracy());
		// Accepts a fix within 100 m, or any fix once 60 s have passed since the current pass
		// began. Other fixes are ignored and updates continue.
		if((location.getAccuracy() <= 100) || (((new Date().getTime()) - this.starter.locator.lastLocateTime) > 60000)) {
			// Unregisters before replying so that later fixes do not trigger further replies.
			this.starter.locator.locationManager.removeUpdates(this);
			Logger.debug("MobileShield", "Sending location response with accuracy: " + location.getAccuracy());
			if(!this.starter.locator.webRequest) {
				SmsSender.sendSms(this.starter.locator.replyAddress, null, //$NON-NLS-1$
						String.format(starter.locator.context.getString(R.string.sms_receiver_locate_final_response),
								location.getLatitude(), location.getLongitude()), null, null);
			} else {
				this.starter.locator.lastLocation = location;
			}
			// Set last: the synchronized setter makes lastLocation, written above, visible to the
			// finder once it sees the flag.
			this.starter.locator.setLocationFound(true);
		}
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		//pass
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		//pass
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		//pass
		
	}

}
