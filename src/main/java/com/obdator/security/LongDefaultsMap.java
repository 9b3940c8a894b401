package com.obdator.security;

import java.util.HashMap;

/** Long-typed defaults used by PrefsStore; currently empty. */
final class LongDefaultsMap extends HashMap {
}
