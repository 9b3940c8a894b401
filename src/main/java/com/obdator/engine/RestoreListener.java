package com.obdator.engine;

public interface RestoreListener {
    public void onStarted();
    // errorCount provides the number of items that were not restored
    // successfully
    public void onFinished( int errorCount );
    public void onProgress( MalwareFoundType type, String name, int percent );
    // Called with the temporary path the APK was written to and the record
    // being restored.
	public void onItemRestoring(String filename, QuarantineRecord item);
}
