/*
 * Keeps, in memory only, the time each package was marked ignored, and reports it as ignored for
 * 300 seconds after that. Expired entries are purged on every check. The public methods are
 * synchronized on the class, so all map access is serialized. The entries are lost when the
 * process ends.
 */
package com.obdator.engine;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TemporaryIgnoreList {
    private static HashMap ignoreTimes;

    private static void ensureMap(Context context) {
        if (ignoreTimes == null) {
            ignoreTimes = new HashMap();
        }
    }

    /**
     * Adding a package again replaces its time and restarts the 300-second window.
     */
    public synchronized static void addTemporaryIgnore(Context context, String packageName) {
        ensureMap(context);
        long time = new Date().getTime();
        ignoreTimes.put(packageName, Long.valueOf(time));
    }

    public synchronized static boolean isTemporarilyIgnored(Context context, String packageName) {
        ensureMap(context);
        purgeExpired();

        Long ignoredAt = (Long) ignoreTimes.get(packageName);
        long time = new Date().getTime();

        if (ignoredAt != null) {
			EngineLog.debug("App present in temporary ignore list");
            // Elapsed time is cut to whole seconds. At 299.9 s the result is 299, so the package
            // is still ignored. At exactly 300 s it is not ignored and its entry is removed.
            if (((time - ignoredAt.longValue()) / 1000L) < 300L) {
				EngineLog.debug("App ignored within 5 minutes, allow it");
                return true;
            }

			EngineLog.debug("App ignored more than 5 minutes ago, block it");
            ignoreTimes.remove(packageName);
        } else {
			EngineLog.debug("App not in temporary ignore list.");
        }

        return false;
    }

    private synchronized static void purgeExpired() {
        long now = new Date().getTime();
        Iterator iterator = ignoreTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            long ignoredAt = ((Long) pair.getValue()).longValue();
            // The purge uses > 300, so an entry aged exactly 300 s survives it and is then refused
            // and removed by the check in isTemporarilyIgnored.
            if (((now - ignoredAt) / 1000L) > 300L) {
                iterator.remove();
            }
        }
    }
}
