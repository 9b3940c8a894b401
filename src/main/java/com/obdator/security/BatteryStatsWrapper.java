/*
 * Reads the platform's hidden battery statistics through reflection. The constructor fetches the
 * stats service, unmarshals the bytes from its getStatistics into a Parcel, rebuilds a
 * BatteryStatsImpl with that class's CREATOR and stores Method handles found on it and on its
 * nested Uid, Proc, Sensor and Timer classes. Each getter invokes one stored handle, on the stats
 * object or on a uid, process or sensor object the caller passes in, and returns 0, false or null
 * when the handle, target or call fails. A static initializer copies bin counts and stats-mode
 * constants from android.os.BatteryStats, keeping defaults when they cannot be read.
 */
package com.obdator.security;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

class BatteryStatsWrapper {
	/**
	 * Signal strength bin count read from the platform, or 5 when the constant cannot be read.
	 */
	static public int signalStrengthBins;
	/**
	 * Screen brightness bin count, with the same fallback of 5.
	 */
	static public int screenBrightnessBins;
	
	static {
        int strengthBins=5;
        int brightnessBins=5;
        // loadClass returns null when the class is absent; getStaticInt then fails inside its try
        // and returns the default, so the defaults of 5 survive.
        Class statsClass=loadClass("android.os.BatteryStats");
        strengthBins=getStaticInt(statsClass,"NUM_SIGNAL_STRENGTH_BINS",strengthBins);

        brightnessBins=getStaticInt(statsClass,"NUM_SCREEN_BRIGHTNESS_BINS",brightnessBins);

        // Read the platform's stats constants too.
        BatteryStats.MODE_NONE=getStaticInt(statsClass,"STATS_TOTAL",BatteryStats.MODE_NONE);
        // Each BatteryStats mode field is replaced by the platform STATS_* constant named beside
        // it, keeping its current value when that constant cannot be read.
        BatteryStats.MODE_BRIEF=getStaticInt(statsClass,"STATS_LAST",BatteryStats.MODE_BRIEF);
        BatteryStats.MODE_LONG=getStaticInt(statsClass,"STATS_CURRENT",BatteryStats.MODE_LONG);
        BatteryStats.MODE_ALL=getStaticInt(statsClass,"STATS_UNPLUGGED",BatteryStats.MODE_ALL);
        
    	// The public fields are assigned only after every lookup, from the locals.
    	signalStrengthBins=strengthBins;
    	screenBrightnessBins=brightnessBins;
	}

	// ----------------------------------------------------------------------------------------------
	private Object statsObject=null;

	
	
	/**
	 * Every handle stays null until the constructor finds it; invoking a null handle throws
	 * NullPointerException, which each getter catches to return its default.
	 */
	private Method isOnBatteryMethod=null;
	private Method mobileBytesReceivedMethod=null;
	private Method mobileBytesSentMethod=null;
	private Method totalBytesReceivedMethod=null;
	private Method totalBytesSentMethod=null;
	private Method radioDataUptimeMethod=null;

	private Method batteryRealtimeMethod=null;
	private Method phoneOnTimeMethod=null;
	private Method screenOnTimeMethod=null;
	private Method wifiOnTimeMethod=null;
	private Method globalWifiRunningTimeMethod=null;
	private Method bluetoothOnTimeMethod=null;

	private Method screenBrightnessTimeMethod=null;

	private Method phoneSignalStrengthTimeMethod=null;
	private Method phoneScanningTimeMethod=null;
	
	private Method bluetoothPingCountMethod=null;

	private Method uidStatsMethod=null;
	private Method uidMethod=null;
	
	private Method processStatsMethod=null;
	private Method sensorStatsMethod=null;
	
	private Method tcpBytesReceivedMethod=null;
	private Method tcpBytesSentMethod=null;
	
	private Method uidWifiRunningTimeMethod=null;
	
	private Method userTimeMethod=null;
	private Method systemTimeMethod=null;
	private Method foregroundTimeMethod=null;
	private Method cpuSpeedStepTimeMethod=null;
	
	/**
	 * Value kept when the Sensor GPS constant cannot be read in the constructor.
	 */
	public int gpsSensorHandle=-10000;
	private Method sensorHandleMethod=null;
	private Method sensorTimeMethod=null;
	private Method timerTotalTimeMethod=null;

	// Looks up a method that may be missing; failures are only logged at debug level.
	private static Method findMethodQuietly(Class clazz,String name,Class... args) {
		Method method=null;
		if(clazz!=null) {
			try {
				// Class.getMethod finds only public methods, including inherited ones, so methods
				// declared on a superclass are found through the subclass.
				method=clazz.getMethod(name, args);
			} catch(Exception e) {
				Logger.debug("WebrootSecurity","Expected failure hooking up: "+clazz.getName()+"."+name+": "+e.getClass().getName());
			}
		}
		return(method);
	}

	// Looks up a method that is expected to exist; failures are logged as errors.
	private static Method findMethod(Class clazz,String name,Class... args) {
		Method method=null;
		if(clazz!=null) {
			try {
				// Same lookup, but a miss is logged as an error; either way the caller gets null
				// and only the matching getter is disabled.
				method=clazz.getMethod(name, args);
			} catch (NoSuchMethodException e) {
				Logger.error("WebrootSecurity","NoSuchMethod exception hooking up: "+clazz.getName()+"."+name);
			} catch(Exception e) {
				Logger.error("WebrootSecurity","Generic exception hooking up: "+clazz.getName()+"."+name,e);
			}
		}
		return(method);
	}
	
	/**
	 * Returns null when the class is not found.
	 */
	private static Class loadClass(String name) {
		Class clazz=null;
		try {
			clazz=Class.forName(name);
		} catch (ClassNotFoundException e) {
		}
		return(clazz);
	}
	
	/**
	 * Returns def when the class is null, the field is missing or not public, or it is not a
	 * static int-compatible field, since every exception is caught.
	 */
	private static int getStaticInt(Class clazz,String key,int def) {
		int value=def;
		try {
	        Field field=clazz.getField(key);
	        value=field.getInt(null);
		} catch(Exception e) {
		}
    	return(value);		
	}

	// ----------------------------------------------------------------------------------------------
	public BatteryStatsWrapper() {
		// When this check fails, no handles are set and every getter returns its default.
		if(AccountProvider.supportsBatteryStats()) {
			Parcel parcel=null;
			try {
				Class serviceClass=Class.forName("com.android.server.am.BatteryStatsService");
				Method getService=serviceClass.getMethod("getService");
				// getService is static, so it is invoked with a null target.
				Object serviceObject=getService.invoke(null);
	
				Class ibClass=Class.forName("com.android.internal.app.IBatteryStats");
				Method getStatistics=ibClass.getMethod("getStatistics");
				
			    // unmarshall leaves the parcel position at the end of the data; rewinding to 0
			    // lets createFromParcel read from the first byte.
			    byte[] data=(byte[])getStatistics.invoke(serviceObject);
			    parcel=Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
	            parcel.setDataPosition(0);
	            
	            Class statsImplClass=Class.forName("com.android.internal.os.BatteryStatsImpl");
	            // CREATOR is a public static field, so get(null) reads it without an instance.
	            Field creator=statsImplClass.getField("CREATOR");
				@SuppressWarnings("unchecked")
				Parcelable.Creator<Object> creatorObject=(Parcelable.Creator<Object>)(creator.get(null));
	
				// Rebuild the stats object from the parcel.
				Object batteryStats=creatorObject.createFromParcel(parcel);
				// When no object is rebuilt, statsObject stays null and no handle is looked up.
				if(batteryStats!=null) {
					this.statsObject=batteryStats;
					
					// findMethod logs and returns null on a miss, so a missing method disables
					// only its own getter instead of aborting the constructor.
					this.isOnBatteryMethod=findMethod(statsImplClass,"isOnBattery");
					this.mobileBytesReceivedMethod=findMethod(statsImplClass,"getMobileTcpBytesReceived",int.class);
					this.mobileBytesSentMethod=findMethod(statsImplClass,"getMobileTcpBytesSent",int.class);
					this.totalBytesReceivedMethod=findMethod(statsImplClass,"getTotalTcpBytesReceived",int.class);
					this.totalBytesSentMethod=findMethod(statsImplClass,"getTotalTcpBytesSent",int.class);
					this.radioDataUptimeMethod=findMethod(statsImplClass,"getRadioDataUptime");
	
			        // These time methods take a long and a which int, matching the (x, which)
			        // parameters of the getters below.
			        this.batteryRealtimeMethod=findMethod(statsImplClass,"computeBatteryRealtime",long.class,int.class);
			        this.phoneOnTimeMethod=findMethod(statsImplClass,"getPhoneOnTime",long.class,int.class);
			        this.screenOnTimeMethod=findMethod(statsImplClass,"getScreenOnTime",long.class,int.class);
			        this.wifiOnTimeMethod=findMethod(statsImplClass,"getWifiOnTime",long.class,int.class);
	
			        // The global name is tried first without error logging; if absent,
			        // getWifiRunningTime is looked up with errors logged.
			        this.globalWifiRunningTimeMethod=findMethodQuietly(statsImplClass,"getGlobalWifiRunningTime",long.class,int.class);
			        if(this.globalWifiRunningTimeMethod==null) {
			        	this.globalWifiRunningTimeMethod=findMethod(statsImplClass,"getWifiRunningTime",long.class,int.class);
			        }
			        this.bluetoothOnTimeMethod=findMethod(statsImplClass,"getBluetoothOnTime",long.class,int.class);
	
			        this.screenBrightnessTimeMethod=findMethod(statsImplClass,"getScreenBrightnessTime",int.class,long.class,int.class);
	
			        this.phoneSignalStrengthTimeMethod=findMethod(statsImplClass,"getPhoneSignalStrengthTime",int.class,long.class,int.class);
			        this.phoneScanningTimeMethod=findMethod(statsImplClass,"getPhoneSignalScanningTime",long.class,int.class);
	
			        this.bluetoothPingCountMethod=findMethod(statsImplClass,"getBluetoothPingCount");
	
			        this.uidStatsMethod=findMethod(statsImplClass,"getUidStats");
			        
			        // A missing nested class throws from Class.forName into the outer catch,
			        // leaving the handles set before it in place and all later ones null.
			        Class uidClass=Class.forName("com.android.internal.os.BatteryStatsImpl$Uid");
			        this.uidMethod=findMethod(uidClass,"getUid");
	
			        this.processStatsMethod=findMethod(uidClass,"getProcessStats");
			        this.sensorStatsMethod=findMethod(uidClass,"getSensorStats");
	
			        this.tcpBytesReceivedMethod=findMethod(uidClass,"getTcpBytesReceived",int.class);
			        this.tcpBytesSentMethod=findMethod(uidClass,"getTcpBytesSent",int.class);
	
			        // Looked up quietly, so its absence is not logged as an error.
			        this.uidWifiRunningTimeMethod=findMethodQuietly(uidClass,"getWifiRunningTime",long.class,int.class);
	
			        Class procClass=Class.forName("android.os.BatteryStats$Uid$Proc");
			        this.userTimeMethod=findMethod(procClass,"getUserTime",int.class);
			        this.systemTimeMethod=findMethod(procClass,"getSystemTime",int.class);
			        this.foregroundTimeMethod=findMethod(procClass,"getForegroundTime",int.class);
			        this.cpuSpeedStepTimeMethod=findMethod(procClass,"getTimeAtCpuSpeedStep",int.class,int.class);
	
			        Class sensorClass=Class.forName("android.os.BatteryStats$Uid$Sensor");
			        this.sensorHandleMethod=findMethod(sensorClass,"getHandle");
			        this.sensorTimeMethod=findMethod(sensorClass,"getSensorTime");
			        this.gpsSensorHandle=getStaticInt(sensorClass,"GPS",this.gpsSensorHandle);
	
			        Class timerClass=Class.forName("android.os.BatteryStats$Timer");
			        this.timerTotalTimeMethod=findMethod(timerClass,"getTotalTimeLocked",long.class,int.class);
				}
			} catch (Exception e) {
				Logger.error("WebrootSecurity", "Exception creating BatteryStatsWrapper!", e);
			} finally {
				// The parcel is recycled whether or not rebuilding succeeded; it is null only if
				// the failure came before Parcel.obtain.
				if(parcel!=null) {
					parcel.recycle();
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------	
	public boolean isOnBattery() {
		boolean value=false;
		try {
			// A null result fails the unboxing cast with NullPointerException, which is caught
			// like any reflection error, so false is returned.
			value = (Boolean)(this.isOnBatteryMethod.invoke(this.statsObject));
		} catch(Exception e) {
		}
		return(value);		
	}
		
	public long getMobileBytesReceived(int which) {
		long value=0;
		try {
			// which is passed through unchanged; any failure, including a missing handle or
			// statsObject, yields 0.
			value = (Long)(this.mobileBytesReceivedMethod.invoke(this.statsObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getMobileBytesSent(int which) {
		long value=0;
		try {
			value = (Long)(this.mobileBytesSentMethod.invoke(this.statsObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getTotalBytesReceived(int which) {
		long value=0;
		try {
			value = (Long)(this.totalBytesReceivedMethod.invoke(this.statsObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getTotalBytesSent(int which) {
		long value=0;
		try {
			value = (Long)(this.totalBytesSentMethod.invoke(this.statsObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getRadioDataUptime() {
		long value=0;
		try {
			value = (Long)(this.radioDataUptimeMethod.invoke(this.statsObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * x and which are passed in that order to computeBatteryRealtime.
	 */
	public long getBatteryRealtime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.batteryRealtimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getPhoneOnTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.phoneOnTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getScreenOnTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.screenOnTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getWifiOnTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.wifiOnTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	/**
	 * Invokes whichever of the two Wi-Fi running time methods the constructor found.
	 */
	public long getGlobalWifiRunningTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.globalWifiRunningTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getBluetoothOnTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.bluetoothOnTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * The bin index goes first, then x and which; screenBrightnessBins holds the platform's bin
	 * count.
	 */
	public long getScreenBrightnessTime(int brightnessBin,long x,int which) {
		long value=0;
		try {
			value = (Long)(this.screenBrightnessTimeMethod.invoke(this.statsObject,brightnessBin,x,which));
		} catch(Exception e) {
		}
		return(value);
	}

	/**
	 * Same argument order as above; signalStrengthBins holds the platform's bin count.
	 */
	public long getPhoneSignalStrengthTime(int strengthBin,long x,int which) {
		long value=0;
		try {
			value = (Long)(this.phoneSignalStrengthTimeMethod.invoke(this.statsObject,strengthBin,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getPhoneScanningTime(long x,int which) {
		long value=0;
		try {
			value = (Long)(this.phoneScanningTimeMethod.invoke(this.statsObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Returns 0 both on failure and when the platform count is zero.
	 */
	public int getBluetoothPingCount() {
		int value=0;
		try {
			value = (Integer)(this.bluetoothPingCountMethod.invoke(this.statsObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Returns null on failure, so callers must check before iterating.
	 */
	public SparseArray getUidStats() {
		SparseArray value=null;
		try {
			value = (SparseArray)(this.uidStatsMethod.invoke(this.statsObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Invoked on the given uid object, not on statsObject; a failure returns 0, which is also the
	 * root uid, so the two cases look alike.
	 */
	public int getUidId(Object uidObject) {
		int value=0;
		try {
			value = (Integer)(this.uidMethod.invoke(uidObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Returns the uid object's raw map, or null when the handle or call fails.
	 */
	@SuppressWarnings("rawtypes")
	public Map getProcessStats(Object uidObject) {
		Map value=null;
		try {
			value = (Map)(this.processStatsMethod.invoke(uidObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	@SuppressWarnings("rawtypes")
	public Map getSensorStats(Object uidObject) {
		Map value=null;
		try {
			value = (Map)(this.sensorStatsMethod.invoke(uidObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Per-uid byte counts are read from the given uid object with which; 0 on any failure.
	 */
	public long getTcpBytesReceived(Object uidObject,int which) {
		long value=0;
		try {
			value = (Long)(this.tcpBytesReceivedMethod.invoke(uidObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getTcpBytesSent(Object uidObject,int which) {
		long value=0;
		try {
			value = (Long)(this.tcpBytesSentMethod.invoke(uidObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * The handle is null when the quiet lookup failed, so this returns 0 on platforms without the
	 * method.
	 */
	public long getUidWifiRunningTime(Object uidObject,long x,int which) {
		long value=0;
		try {
			value = (Long)(this.uidWifiRunningTimeMethod.invoke(uidObject,x,which));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Invoked on the given process object with which; 0 on any failure.
	 */
	public long getUserTime(Object processObject,int which) {
		long value=0;
		try {
			value = (Long)(this.userTimeMethod.invoke(processObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getSystemTime(Object processObject,int which) {
		long value=0;
		try {
			value = (Long)(this.systemTimeMethod.invoke(processObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	public long getForegroundTime(Object processObject,int which) {
		long value=0;
		try {
			value = (Long)(this.foregroundTimeMethod.invoke(processObject,which));
		} catch(Exception e) {
		}
		return(value);
	}
	/**
	 * speedStep comes before which in the call.
	 */
	public long getTimeAtCpuSpeedStep(Object processObject,int speedStep,int which) {
		long value=0;
		try {
			value = (Long)(this.cpuSpeedStepTimeMethod.invoke(processObject,speedStep,which));
		} catch(Exception e) {
		}
		return(value);
	}
	
	public int getSensorHandle(Object sensorObject) {
		int value=0;
		try {
			value = (Integer)(this.sensorHandleMethod.invoke(sensorObject));
		} catch(Exception e) {
		}
		return(value);
	}
	
	/**
	 * Two reflective steps: the sensor's timer object is fetched, then its total time for x and
	 * which is divided by 1000 with truncation, so 2500999 becomes 2500; a null timer makes the
	 * second invoke throw and the result is 0.
	 */
	public long getSensorTime(Object sensorObject,long x,int which) {
		long value=0;
		try {
			Object t=this.sensorTimeMethod.invoke(sensorObject);
			value = (Long)(this.timerTotalTimeMethod.invoke(t,x,which))/1000;
		} catch(Exception e) {
		}
		return(value);
	}
}
