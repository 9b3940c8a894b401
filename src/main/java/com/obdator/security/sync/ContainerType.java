/*
 * Kinds of sync container; their declaration order drives SyncContainer's sort order.
 */
package com.obdator.security.sync;

public enum ContainerType {
    CLOUDBOX,
    SYNCHRONIZED,
    MYMOBILE,
    MOBILE,
    BACKUP,
    UNKNOWN
}
