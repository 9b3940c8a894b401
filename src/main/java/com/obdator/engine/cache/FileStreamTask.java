/*
 * Callable that opens a FileInputStream on the stored path and returns null if opening throws.
 * PackageUtil.openWithTimeout runs it on a separate thread to bound how long the open may take.
 */
package com.obdator.engine.cache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

final class FileStreamTask implements Callable<InputStream> {
    final String mPath;

    FileStreamTask(String path) {
        mPath = path;
    }

    @Override
    public InputStream call() {
        return openFile();
    }

    public InputStream openFile(){
        FileInputStream retval = null;
        try {
            retval = new FileInputStream(mPath);
        } catch(Exception ignore){}
        return retval;
    }
}
