package com.obdator.security;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;

import com.obdator.security.complete.R;

import java.util.Date;
import java.util.Locale;

/**
 * Runs one locate request. It tries up to three providers for up to 70 s each. When replyAddress
 * is "web" it answers through PasswordManager, otherwise by SMS. A partial wake lock is held from
 * construction until run() ends.
 */
public class LocationFinder implements Runnable 
{
	private boolean locationFound = false;
	private Location bestLocation = null;
	PowerManager.WakeLock wakeLock;
	Context context;
	PowerManager powerManager;
	String replyAddress;
	boolean webRequest;
	LocationManager locationManager;
	LocationListener locationListener;
	String providerName;
	long lastLocateTime;
	Location lastLocation = null;
	private Runnable requestUpdatesTask;
	private Handler handler;
	private String requestId;
	
	/**
	 * Blocks this thread while the listener is registered on the handler's thread. If the handler
	 * runs on this same thread, registration can only happen after the wait times out.
	 */
	private void tryLocate() {
		if (null != this.providerName) {
			Logger.debug("MobileShield", "Trying locate with provider: " + this.providerName);
			lastLocateTime = new Date().getTime();
			this.handler.post(this.requestUpdatesTask);
			// 70 s cap per pass. The listener accepts any fix after 60 s, which leaves about 10 s
			// for a late fix to arrive.
			while(!this.isLocationFound() && (new Date().getTime() - lastLocateTime) < 70000L) {
				synchronized(this) {
					try {
						wait(1000L);
					} catch(InterruptedException e) {	
						// An interrupt ends the wait early, but the steps below still run.
						break;
					}
				}
			}
			//attempt to send somewhere the latest known location fix
			//regardless if it is not 100% accurate
			if((null != lastLocation) && ((lastLocation.getAccuracy() <= 100) || (((new Date().getTime()) - lastLocateTime) > 60000))) {
				// Reached only if lastLocation is set, which happens for web requests only, and it
				// passes the listener's rule: within 100 m or over 60 s elapsed. Status 1 is sent
				// here, 2 for a last-known fix, 3 when nothing was found.
				try{
					PasswordManager.sendLocateResponse(context, this.requestId, lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy(), 1);
				} catch (Exception e) {
					//pass
				}
			}			
			if(!this.isLocationFound()) {
				Logger.debug("MobileShield", "Locate not successful.");
				try {
					// The listener may already have been removed, and the resulting
					// IllegalArgumentException is ignored.
					this.locationManager.removeUpdates(this.locationListener);
				} catch(IllegalArgumentException ile) {
					//pass
				}
				//in this case just try to get the last known location
				//refreshed updates may not generate a valid location
				Location l = locationManager.getLastKnownLocation(providerName);
				// Keeps the newest last-known fix across passes, compared by fix time.
				if((null != l) && ((null == bestLocation) || (bestLocation.getTime() < l.getTime()))) {
					bestLocation = l;
				}
			} else {
				Logger.debug("MobileShield", "Locate complete.");
			}
		}		
	}
	
	/**
	 * Uses the same lock as setLocationFound, so the listener's write on the handler's thread is
	 * seen here.
	 */
	private boolean isLocationFound() {
		boolean locationFound;
		synchronized(this) {
			locationFound = this.locationFound;
		}
		return locationFound;
	}
	
	final void setLocationFound(boolean locationFound) {
		synchronized(this) {
			this.locationFound = locationFound;
		}		
	}
	
	/**
	 * The wake lock is acquired here and only run() releases it, so run() must be executed for
	 * every instance.
	 */
	public LocationFinder(Context context, String replyAddressObj, String requestIdObj, Handler h) {
		this.replyAddress = replyAddressObj;
		this.requestId = requestIdObj;
		this.context = context;
		this.requestUpdatesTask = new LocationUpdateStarter(this);
		this.handler = h;
		this.webRequest = false;
		this.powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.toString());
		this.wakeLock.acquire();
	}
	
	@Override
	public void run() {
		try {
			// Only exactly "web" selects a portal reply, and any other value is used as an SMS
			// address. A null replyAddress throws here, and the finally block still releases the
			// lock.
			if(0 == this.replyAddress.compareTo("web")) {
				this.webRequest = true;
			}
			
			//if we have a phone number to answer to then answer
			if(!this.webRequest) {
				try{
					// SMS path only: waits 5 s before the initial reply. An interrupt just
					// shortens the pause.
					Thread.sleep(5000);
				} catch(InterruptedException e) {
					//pass
				}
			}
			if(!this.webRequest) {
				SmsSender.sendSms(this.replyAddress, null, //$NON-NLS-1$
						context.getString(R.string.sms_receiver_locate_intial_response), null, null);
			}
			//get the first optimal provider
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    // First pass wants a fine, high-power provider with altitude. getBestProvider(...,
		    // true) considers enabled providers only and may return null, in which case tryLocate
		    // does nothing.
		    Criteria criteria = new Criteria();
		    criteria.setAccuracy(Criteria.ACCURACY_FINE);
		    criteria.setAltitudeRequired(true);
		    criteria.setPowerRequirement(Criteria.POWER_HIGH);
		    this.providerName = locationManager.getBestProvider(criteria, true);
		    tryLocate();
		    if(!isLocationFound()) {
		    	//try a rougher search
		    	Logger.debug("MobileShield", "Try to get location again, with less accuracy.");
		    	// Second pass relaxes accuracy only; the power and altitude requirements stay.
		    	criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
		    	this.providerName  = locationManager.getBestProvider(criteria, true);
		    	tryLocate();
		    }
		    if(!isLocationFound()) {
		    	//try the GSM or network location provider (just cell/wifi basically)
		    	Logger.debug("MobileShield", "Try to get location again, from network provider");
		    	this.providerName = LocationManager.NETWORK_PROVIDER;
		    	tryLocate();
		    }
		    if(!isLocationFound()) {
			    if(null != bestLocation) {
			    	if(!webRequest) {
			    		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")){
			    			SmsSender.sendSms(this.replyAddress, null,
			    					context.getString(R.string.sms_receiver_locate_failed_response_pt1), null, null);
			    			//split the locate failed message up into two chucks for transmission
			    			//keeps language like ja working
			    			SmsSender.sendSms(this.replyAddress, null,
			    					String.format(context.getString(R.string.sms_receiver_locate_failed_response_pt2),
			    							bestLocation.getLatitude(), bestLocation.getLongitude()), null, null);
			    		}
			    		else {
				    		SmsSender.sendSms(this.replyAddress, null,
				    				String.format(context.getString(R.string.sms_receiver_locate_failed_response),
				    						bestLocation.getLatitude(), bestLocation.getLongitude()), null, null);
			    		}
			    	} else {
			    		try {
			    			PasswordManager.sendLocateResponse(context,
			    					this.requestId, bestLocation.getLatitude(), bestLocation.getLongitude(), bestLocation.getAccuracy(), 2);
			    		}catch(Exception e) {
			    			//pass
			    		}
			    	}
			    } else {
			    	Logger.debug("MobileShield", "Unable to get any kind of location data due to null location providers, returning failure message");
			    	if(!webRequest) {
						SmsSender.sendSms(this.replyAddress, null, //$NON-NLS-1$
								context.getString(R.string.sms_receiver_locate_completely_failed_response), null, null);
			    	} else {
		    			try {
		    				// No location at all: zero coordinates with status 3.
		    				PasswordManager.sendLocateResponse(context, this.requestId, 0.0, 0.0, 0.0f, 3);
		    			} catch(Exception e) {
		    				//pass
		    			}
			    	}
			    }
		    }		
		} finally {
			// Released on every exit path, including exceptions from SMS or provider calls.
			this.wakeLock.release();
		}
	}

}
