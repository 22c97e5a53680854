/*
 * Sends the user to the system Wi-Fi settings screen.
 */
package com.pelsavio.speedy.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WifiUtils {
    /**
     * Opens the system Wi-Fi settings, where the user picks another network.
     */
    public static void switchWifi(Context context) {
        // Needs an Activity context, since the intent carries no FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
