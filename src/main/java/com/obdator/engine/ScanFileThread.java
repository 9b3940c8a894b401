/*
 * Scans one file synchronously on its own thread and reports any new detection as a one-element
 * batch. The scan is skipped when MalwareFoundFileList already has an entry for the path. The
 * complete event is sent from the finally block, so it follows the start event even when scanning
 * throws.
 */
package com.obdator.engine;

import android.content.Context;

class ScanFileThread extends Thread {
    
    private Context context;
    private String filePath;
    
    public ScanFileThread(Context context, String path) {
        this.context = context.getApplicationContext();
        this.filePath = path;
    }

	@Override
	public void run() {
		
		try {

	        MonitorEventDispatcher.notifyFileScanStart(context, filePath);
	        
            // An existing detection for this path means the file is not scanned again and no
            // detection event is sent.
            MalwareFoundItemFile existingEvent = MalwareFoundFileList.getFileByPath(context, filePath);
	        
	        if(existingEvent == null) {

	        	EngineLog.info("Scanning file: " + filePath);

	        	// A non-null result counts as a detection. The stored entry is read back by path,
	        	// and nothing is sent if no entry is found.
	        	if(ScanManager.scanFile(context, ScanType.SYNC_FSS, filePath, null) != null) {
	        		
	        		MalwareFoundItemFile newEvent = MalwareFoundFileList.getFileByPath(context, filePath);
	        		
	        		MalwareFoundItemFile[] arr = new MalwareFoundItemFile[1];
	        		
	        		arr[0] = newEvent;
	        		
	        		if(arr[0] != null)
	        			MonitorEventDispatcher.notifyFileDetection(context, arr);
	        	}
	        }
	        else {
				EngineLog.verbose("Skipping scan, file already detected");
	        }
		} catch (Exception e) {
			EngineLog.warn("ScanFileRunnable: Background def update of empty defs failed - unable to scan with empty defs", e);
        } finally {
            MonitorEventDispatcher.notifyFileScanComplete(context, filePath);
		}
		
	}
}
