/*
 * Decides whether attachment data must be fetched and, if so, posts the local version to
 * getattach.php with a chunked reply sent to AttachHandler.
 */
package com.dranenix;

import java.util.Hashtable;

class LoadAttachRunnable implements Runnable {
	
	final LPCommon common;
	final boolean force;
	
	LoadAttachRunnable(LPCommon common, boolean force) {
		this.common = common;
		this.force = force;
	}
	
	@Override
	public void run() {
		int version = common.get_local_attach_version();
		
		// The local copy is kept only when not forced and its version is positive and current;
		// e.g. local 5 with attachversion 4 keeps it, while local 0 always fetches.
		boolean used_file = force == false && version > 0 && version >= common.attachversion;
		
		if (used_file == false) {
    		Hashtable hashtable = new Hashtable(); 
    		hashtable.put("version", Integer.toString(version));
    		hashtable.put("chunked", "1");
        	common.makerequest(LPCommon.instance.URLPrefix2 + "getattach.php", hashtable, new AttachHandler());
		}
	}

}
