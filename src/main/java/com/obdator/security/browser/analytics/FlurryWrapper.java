/*
 * Bridges analytics calls to an optional class found by reflection at runtime, so the app runs
 * whether or not that class is present. loadFlurryClass must run first: it looks up the class and
 * caches up to five static Method handles in the static fields. The start, end and event wrappers
 * then invoke their cached handle with a null receiver. They do nothing when the handle is null
 * and log reflection failures through SecureLog.warn instead of throwing. logError routes to one
 * of the two event wrappers.
 */
package com.obdator.security.browser.analytics;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {

    /**
     * Handles stay null until loadFlurryClass finds the matching method; each wrapper checks only
     * its own handle, so a missing method disables just that call.
     */
    private static Method startSessionMethod = null;
    private static Method endSessionMethod = null;
    private static Method errorMethod = null;
    private static Method eventMethod = null;
    private static Method eventWithParamsMethod = null;

    public static void loadFlurryClass(String packagePrefix) {
        // The guard tests only onStartSession, so a class lacking that method is looked up again
        // on every later call, while one that has it is resolved once.
        if (startSessionMethod == null) {
            Class<?> cls = null;
            // packagePrefix must be non-null because equals is called on it. Only this one prefix
            // tries the first class name; any other prefix, or a failed lookup, falls through to
            // the generic name below.
            if (packagePrefix.equals("com.obdator.secureweb")) {
                try {
                    cls = Class.forName("com.obdator.security.browser.a.a");
                }
                catch (ClassNotFoundException e) {
                }
            }

            if (cls == null) {
                try {
                    cls = Class.forName("com.obdator.security.Flurry");
                }
                catch (ClassNotFoundException e) {
                }
            }
            // When neither name resolves, all handles stay null and every wrapper does nothing.
            if (cls == null) {
                SecureLog.warn("FlurryWrapper did not find a Flurry class to wrap.  Provided package=" + packagePrefix);
            }
            else {
                try {
                    startSessionMethod = cls.getMethod("onStartSession", Context.class);
                }
                catch (NoSuchMethodException e) {
                    startSessionMethod = null;
                }

                try {
                    endSessionMethod = cls.getMethod("onEndSession", Context.class);
                }
                catch (NoSuchMethodException e) {
                    endSessionMethod = null;
                }

                try {
                    errorMethod = cls.getMethod("onError", String.class, String.class, String.class);
                }
                catch (NoSuchMethodException e) {
                    errorMethod = null;
                }

                try {
                    eventMethod = cls.getMethod("onEvent", String.class);
                }
                catch (NoSuchMethodException e) {
                    eventMethod = null;
                }

                try {
                    // getMethod matches exact parameter types, so the target must declare a Map
                    // parameter, not a concrete map type, for this overload to be found.
                    eventWithParamsMethod = cls.getMethod("onEvent", String.class, Map.class);
                }
                catch (NoSuchMethodException e) {
                    eventWithParamsMethod = null;
                }
            }
        }
    }

    public static void startSession(Context context) {
        if (startSessionMethod != null) {
            try {
                // A null receiver works only for a static method; the three caught reflection
                // exceptions are logged and swallowed rather than passed to the caller.
                startSessionMethod.invoke(null, context);
            }
            catch (IllegalArgumentException e) {
                SecureLog.warn("onStartSession failed", e);
            }
            catch (IllegalAccessException e) {
                SecureLog.warn("onStartSession failed", e);
            }
            catch (InvocationTargetException e) {
                SecureLog.warn("onStartSession failed", e);
            }
        }
    }

    public static void endSession(Context context) {
        if (endSessionMethod != null) {
            try {
                endSessionMethod.invoke(null, context);
            }
            catch (IllegalArgumentException e) {
                SecureLog.warn("onEndSession failed", e);
            }
            catch (IllegalAccessException e) {
                SecureLog.warn("onEndSession failed", e);
            }
            catch (InvocationTargetException e) {
                SecureLog.warn("onEndSession failed", e);
            }
        }
    }

    public static void logEvent(String eventId) {
        if (eventMethod != null) {
            try {
                eventMethod.invoke(null, eventId);
            }
            catch (IllegalArgumentException e) {
                SecureLog.warn("onEvent(String) failed", e);
            }
            catch (IllegalAccessException e) {
                SecureLog.warn("onEvent(String) failed", e);
            }
            catch (InvocationTargetException e) {
                SecureLog.warn("onEvent(String) failed", e);
            }
        }
    }

    public static void logEventWithParams(String eventId, Map<String, String> params) {
        if (eventWithParamsMethod != null) {
            try {
                eventWithParamsMethod.invoke(null, eventId, params);
            }
            catch (IllegalArgumentException e) {
                SecureLog.warn("onEvent(String, Map) failed", e);
            }
            catch (IllegalAccessException e) {
                SecureLog.warn("onEvent(String, Map) failed", e);
            }
            catch (InvocationTargetException e) {
                SecureLog.warn("onEvent(String, Map) failed", e);
            }
        }
    }
    

    public static void logError(String errorId, String message, String errorClass) {
        // With no message, errorClass is dropped and a plain event is sent. Otherwise message
        // becomes the map key and errorClass its value, e.g. logError("crash", "timeout",
        // "IOException") sends onEvent("crash", {"timeout": "IOException"}).
        if (message == null) {
            logEvent(errorId);
        }
        else {
            Map<String, String> params = new HashMap<String, String>();
            params.put(message, errorClass);
            logEventWithParams(errorId, params);
        }
    }
}
