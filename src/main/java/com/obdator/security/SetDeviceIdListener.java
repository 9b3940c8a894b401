package com.obdator.security;

import android.view.View;

class SetDeviceIdListener implements View.OnClickListener {
    final SupportActivity activity;

    SetDeviceIdListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeviceIdDialog();
    }
}
