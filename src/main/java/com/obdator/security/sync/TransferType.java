/*
 * Chooses which SyncCache call and message set a FileTransferTask uses.
 */
package com.obdator.security.sync;

enum TransferType {
    SYNC,
    DOWNLOAD,
    UPLOAD
}
