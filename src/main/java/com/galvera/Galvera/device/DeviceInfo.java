/*
 * Reads the device's ANDROID_ID through the application Context, which AppContext.setContext must
 * have set first.
 */
package com.galvera.Galvera.device;

import android.provider.Settings;

import com.galvera.Galvera.communication.AppContext;

public final class DeviceInfo {
    /** This device's stable id, ANDROID_ID. */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
