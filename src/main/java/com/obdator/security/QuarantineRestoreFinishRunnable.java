/*
 * Runnable that re-enables the top button, then either finishes the details activity or, while
 * restoreInProgress is set, prompts to reset Unknown Sources.
 */
package com.obdator.security;

class QuarantineRestoreFinishRunnable implements Runnable {
    final NewQuarantineItemDetailsActivity activity;

    QuarantineRestoreFinishRunnable(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void run()
    {
        this.activity.topButton.setEnabled(true);
        if (!this.activity.restoreInProgress) {
            this.activity.finish();
        } else {
            this.activity.promptUnknownSourcesReset();
        }
        return;
    }
}
