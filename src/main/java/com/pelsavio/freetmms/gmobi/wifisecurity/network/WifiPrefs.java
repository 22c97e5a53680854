/*
 * Static wrapper over one private SharedPreferences file that stores the MITM-check flag, the
 * encryption-check flag and the current network name. init must run first, because every other
 * method uses prefs and throws NullPointerException until init has set it.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.network;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPrefs {
    private static SharedPreferences prefs = null;
    private static Context appContext = null;

    public static void init(Context context)
    {
        appContext = context;
        prefs  = appContext.getSharedPreferences(
                "share_preference", Context.MODE_PRIVATE);
    }
    public static void setMitmCheck(boolean mitmAlert)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("wifi_check_mitm", mitmAlert);
        // commit writes synchronously on the calling thread, so the value is persisted before this
        // method returns.
        editor.commit();
    }
    public  static boolean isMitmChecked()
    {
        // Reads false when the flag was never set.
        return prefs.getBoolean("wifi_check_mitm", false);
    }
    public static void setEncryptCheck(boolean encrypCheck)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("wifi_check_encrypt", encrypCheck);
        editor.commit();
    }
    public static void setCurrentName(String name)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("wifi_check_current_name", name);
        editor.commit();
    }
}
