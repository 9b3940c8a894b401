package com.obdator.engine.common;

/**
 * Base of the engine's managers: the owner that created it and the listener told of changes.
 */
abstract class ManagerBase {
    protected final Object owner;
    protected final Object listener;

    protected ManagerBase(Object owner, Object listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
