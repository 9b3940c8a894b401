/*
 * Background task that reloads the quarantine store and then refreshes the quarantine list screen.
 * doInBackground hands off to refreshEntries, and onPostExecute passes the result to
 * updateVisibility. That method shows either the list or the empty text, depending on how many
 * entries remain.
 */
package com.obdator.security;

import android.view.View;

class RefreshThreatListTask extends BackgroundTask {
    final NewQuarantineListViewActivity activity;

    RefreshThreatListTask(NewQuarantineListViewActivity activity)
    {
        super();
        this.activity = activity;
        return;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return this.refreshEntries(((Void[]) params));
    }

    @Override
    protected void onPostExecute(Object result)
    {
        this.updateVisibility(((Boolean) result));
        return;
    }

    @Override
    protected void loadLog()
    {
        super.loadLog();
        return;
    }

    protected void updateVisibility(Boolean result)
    {
        // Calls the base onPostExecute directly because this class's onPostExecute routes here, so
        // the base handling still runs before the lists are rebuilt.
        super.onPostExecute(result);
        this.activity.refreshLists();
        // Show the empty text when nothing is quarantined, otherwise the list.
        if (com.obdator.engine.QuarantineManager.getCount() <= 0) {
            this.activity.emptyText.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.GONE);
        } else {
            this.activity.emptyText.setVisibility(View.GONE);
            this.activity.listView.setVisibility(View.VISIBLE);
        }
        return;
    }

    protected Boolean refreshEntries(Void[] params)
    {
        com.obdator.engine.QuarantineManager.reload();
        // Always true, so the result carries no failure information.
        return Boolean.valueOf(true);
    }
}
