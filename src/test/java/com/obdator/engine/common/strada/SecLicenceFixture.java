package com.obdator.engine.common.strada;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Test support for the security tests: stores a licence as the licence server's reply would
 * (the stand-in refuses every check, so tests that need a licensed state begin behind it).
 */
public final class SecLicenceFixture {

    private SecLicenceFixture() {
    }

    /** Stores a licence of the given type ("trial", "paid") with that many days left. */
    public static void store(Context context, String type, int daysLeft, String keycode) {
        String reply = "{\"Result\":{\"status\":0},\"License\":{\"daysleft\":" + daysLeft
                + ",\"module\":[{\"name\":\"mobile\",\"type\":\"" + type + "\"}]}}";
        new LicenseResponse(new Gson().fromJson(reply, CheckLicenseResponse.class))
                .store(context, keycode, LicenseStore.getInstance(context));
    }
}
