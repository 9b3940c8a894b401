/*
 * Sends scan events to a static listener list shared by every scan. Each notify method holds the
 * list's lock while calling the listeners. Listener calls are therefore serialized, and a slow
 * listener delays all other notifying threads. A listener that throws is logged and removed, and
 * the loop index steps back so the next listener is still called.
 */
package com.obdator.engine;

import java.util.ArrayList;

class ScanNotifier {
    private static final ArrayList listeners = new ArrayList();

    /**
     * Null and duplicate listeners are ignored, so each listener gets each event once.
     */
    protected static void addListener(ScannerListener listener) {
        synchronized (listeners) {
            if ((listener != null) && (!listeners.contains(listener)))
                listeners.add(listener);
        }
    }

    protected static void removeListener(ScannerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    // Listeners are asked in turn until one does not handle the error; a failing listener is dropped.
    protected static boolean notifyError(Exception exception) {
        // Starts as true, so with no listeners the error counts as handled. Listeners after the
        // first false are not asked. For listeners returning true, false, true, the third is never
        // called and the result is false.
        boolean handled = true;
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    if (handled) {
                        handled = ((ScannerListener) listeners.get(i)).onError(exception);
                    }
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    // The next listener shifts down into index i, so i-- makes the loop visit it.
                    // Removing index 1 of 3 moves the old index 2 to 1.
                    listeners.remove(i);
                    i--;
                }
            }
            return handled;
        }
    }

    protected static void notifyDefsProgress(int progress) {
        notifyPhase(ScanPhase.UpdatingDefs, progress, null);
    }

    protected static void notifyScanCanceled() {
        // Cancellation is reported as a phase at 100 with no file path.
        notifyPhase(ScanPhase.ScanCanceled, 100, null);
    }

    /**
     * filePath is null for the definitions and cancel phases. During app scanning it carries a
     * package label, and during storage scanning a normalized path.
     */
    protected static void notifyPhase(ScanPhase phase, int overallProgress, String filePath) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ScannerListener) listeners.get(i)).onPhase(phase, overallProgress, filePath);
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }

    protected static void notifyScanStarted() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ScannerListener) listeners.get(i)).onScanStarted();
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }

    protected static void notifyProgress(int numThreats, int numPackages, int numFiles) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ScannerListener) listeners.get(i)).onProgress(numThreats, numPackages, numFiles);
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }

    protected static void notifyFileScanned(String filePath, boolean bScannedForMalware, String metadata) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ScannerListener) listeners.get(i)).onFileScanned(filePath, bScannedForMalware, metadata);
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }

    protected static void notifyThreatFound(String filePath, boolean bScannedForMalware, String metadata) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ScannerListener) listeners.get(i)).onThreatFound(filePath, bScannedForMalware, metadata);
                } catch (Exception e) {
					EngineLog.warn("Bad scanner listener encountered", e);
                    listeners.remove(i);
                    i--;
                }
            }
        }
    }
}
