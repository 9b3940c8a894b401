/*
 * Scans one path prefix on a background thread and reports the malware detections found under that
 * prefix. It sends a start event and calls ScanManager.scanPath. It then filters the shared
 * MalwareFoundFileList by prefix and reports any matches in one batch. The complete event is sent
 * from the finally block, so each start event is paired with a complete event even when the scan
 * throws.
 */
package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

final class FileSystemScanTask implements Runnable {
    final Context context;
    final String pathPrefix;

    FileSystemScanTask(Context context, String path) {
        this.context = context;
        this.pathPrefix = path;
    }

    @Override
    public void run() {
        MonitorEventDispatcher.notifyFileScanStart(context, this.pathPrefix);

        try {
            ScanManager.scanPath(context, this.pathPrefix);

            if (MalwareFoundFileList.getCount(context) > 0) {
                ArrayList files = new ArrayList();
                for (int i = 0; i < MalwareFoundFileList.getCount(this.context); i++) {
                    MalwareFoundItemFile file = MalwareFoundFileList.getFileAt(this.context, i);

                    // The detection list can hold entries from earlier scans of other paths, so
                    // only entries under this prefix are kept. This is a plain string prefix test:
                    // the prefix "/sdcard/Download" also matches "/sdcard/Downloads/x".
                    if (file.getFilePath().startsWith(this.pathPrefix)) {
                        files.add(file);
                    }
                }
                int count = files.size();
                // The count is 0 when the list has entries but none of them match the prefix, and
                // then no detection event is sent.
                if (count > 0) {
                    MonitorEventDispatcher.notifyFileDetection(this.context, (MalwareFoundItemFile[]) files.toArray(new MalwareFoundItemFile[count]));
                }
            }
        } catch (Exception e) {
			EngineLog.warn("startFileSystemScan: Background def update of empty defs failed - unable to scan with empty defs", e);
        } finally {
            MonitorEventDispatcher.notifyFileScanComplete(this.context, this.pathPrefix);
        }
    }
}
