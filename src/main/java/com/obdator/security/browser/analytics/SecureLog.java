/*
 * Front end to android.util.Log that filters by level: every public overload funnels into log,
 * which drops messages below currentLevel and otherwise writes at the matching Android priority.
 * Overloads without a tag use "SecureWeb", and those without a throwable pass null.
 */
package com.obdator.security.browser.analytics;

import android.util.Log;

public class SecureLog {

    private static final LogLevel defaultLevel = LogLevel.VERBOSE;
    /**
     * This is only read in this class, so it stays at VERBOSE and every level except NONE is
     * written.
     */
    private static LogLevel currentLevel = defaultLevel;

    private static int log(LogLevel messageLevel, String tag, String msg, Throwable tr) {
        // Enum compareTo subtracts ordinals, so this passes when currentLevel is at or below the
        // message level; e.g. with WARN (3) current, DEBUG (1) gives 2 and is dropped, while ERROR
        // (4) gives -1 and is logged.
        if (currentLevel.compareTo(messageLevel) < 1) {
            switch (messageLevel) {
            case VERBOSE:
                return Log.v(tag, msg, tr);
            case DEBUG:
                return Log.d(tag, msg, tr);
            case INFO:
                return Log.i(tag, msg, tr);
            case WARN:
                return Log.w(tag, msg, tr);
            case ERROR:
                return Log.e(tag, msg, tr);
            default:
                break;
            }
        }

        // Also returned for NONE, which has no Android priority, and for filtered messages;
        // otherwise the result is Log's own return value.
        return -1;
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        return log(LogLevel.VERBOSE, tag, msg, tr);
    }

    public static int verbose(String tag, String msg) {
        return verbose(tag, msg, null);
    }

    public static int verbose(String msg) {
        return verbose("SecureWeb", msg, null);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return log(LogLevel.DEBUG, tag, msg, tr); 
    }

    public static int debug(String tag, String msg) {
        return debug(tag, msg, null);
    }

    public static int verbose(String msg, Throwable tr) {
        return verbose("SecureWeb", msg, tr);
    }

    public static int debug(String msg) {
        return debug("SecureWeb", msg, null);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return log(LogLevel.WARN, tag, msg, tr);
    }
    
    public static int warn(String tag, String msg) {
        return warn(tag, msg, null);
    }
    
    public static int warn(String msg) {
        return warn("SecureWeb", msg, null);
    }
    
    public static int debug(String msg, Throwable tr) {
        return debug("SecureWeb", msg, tr);
    }
    
    public static int error(String tag, String msg, Throwable tr) {
        return log(LogLevel.ERROR, tag, msg, tr);
    }
    
    public static int error(String tag, String msg) {
        return error(tag, msg, null);
    }
    
    public static int error(String msg) {
        return error("SecureWeb", msg, null);
    }
    
    public static int warn(String msg, Throwable tr) {
        return warn("SecureWeb", msg, tr);
    }
}
