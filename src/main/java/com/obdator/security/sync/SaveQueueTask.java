/*
 * Delayed save posted by TransferQueue; it clears the scheduled flag first, so saveQueue may
 * schedule again.
 */
package com.obdator.security.sync;

class SaveQueueTask implements Runnable {

    final TransferQueue manager;

    SaveQueueTask(TransferQueue manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.saveScheduled = false;
        manager.saveQueue(false);
    }
}
