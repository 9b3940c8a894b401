/*
 * Uses the user's cached icons file when its version header is current, passing it to
 * IconsHandler; otherwise it requests icons from geticon.php.
 */
package com.dranenix;

class LoadIconsRunnable implements Runnable {
	
	final LPCommon common;
	
	LoadIconsRunnable(LPCommon common) {
		this.common = common;
	}
	
	@Override
	public void run() {
		boolean used_file = false;
		
		String file = common.readlocalfile(common.username + "_icons");
		
		if (file != null) {
    		try {
    			// The file must begin with "iconsversion=" followed by digits up to the first
    			// newline that are at least common.iconsversion; e.g. "iconsversion=7\n..." passes
    			// when iconsversion is 7. A file under 13 characters or with no newline throws
    			// StringIndexOutOfBoundsException, which is swallowed so the request below runs.
    			if (file.substring(0,13).equals("iconsversion=") && Integer.parseInt(file.substring(13,file.indexOf('\n'))) >= common.iconsversion) {
    				new IconsHandler().Success(file, true);
    				
    				used_file = true;
    			}
    		} catch (StringIndexOutOfBoundsException e) {
    			
    		}
		}
		
		if (used_file == false) {
    		common.makerequest(LPCommon.instance.URLPrefix2 + "geticon.php?versionsafari=0", null, new IconsHandler());
		}
	}

}
