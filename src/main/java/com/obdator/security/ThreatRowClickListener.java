/*
 * Row click handler for the quarantine list that forwards a tap anywhere on a row to the
 * activity's button handler. It passes that row's arrow button, which carries the row's item as
 * its tag.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

class ThreatRowClickListener implements android.widget.AdapterView.OnItemClickListener {
    final NewQuarantineListViewActivity activity;

    ThreatRowClickListener(NewQuarantineListViewActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onItemClick(android.widget.AdapterView adapter, android.view.View itemView, int pos, long id)
    {
        this.activity.onButtonClickHandler(((android.widget.Button) itemView.findViewById(R.id.threatArrowButton)));
        return;
    }
}
