/*
 * A ManagerBase subclass whose constructor passes two nulls to its base.
 */
package com.obdator.engine.common;

public final class SyncManager extends ManagerBase {

    private static SyncManager instance = null;

    protected SyncManager() {
        super(null, null);
    }
}
