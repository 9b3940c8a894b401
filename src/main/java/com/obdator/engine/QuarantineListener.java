/*
 * Callbacks a quarantine run reports to; the two boolean answers decide whether the thread treats
 * a flagged item as handled.
 */
package com.obdator.engine;

public interface QuarantineListener {
    public void onStarted();
    public void onFinished( int errorCount );
    public void onProgress( MalwareFoundType type, String name, int percent );
    public boolean onItemError( MalwareFoundItem item, Exception err );
    public boolean onItemQuarantined( InstalledAppItem app, QuarantineRecord item );  
}
