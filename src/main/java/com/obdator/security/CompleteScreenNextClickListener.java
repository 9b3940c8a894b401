/*
 * On click, starts the activity class that the complete screen returns from getConfiguratorOrigin,
 * then finishes the screen so Back does not return to it.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class CompleteScreenNextClickListener implements android.view.View.OnClickListener {
    private final ConfiguratorCompleteScreen screen;
    CompleteScreenNextClickListener(ConfiguratorCompleteScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(screen, screen.getConfiguratorOrigin());
        screen.startActivity(intent);
        screen.finish();
    }
}
