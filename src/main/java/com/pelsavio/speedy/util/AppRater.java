/*
 * Two static helpers for the app's store listing. Both build the link from the package name at run
 * time, so it follows the installed app's id.
 */
package com.pelsavio.speedy.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsavio.speedy.R;

public class AppRater {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void rateApp(Context context) {
        try {
            // A market link is handled by a store app; when none is installed, startActivity
            // throws ActivityNotFoundException, which falls back to the https link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            BrowserUtils.openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    /**
     * Offers the app's store link to any app that shares text.
     */
    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        // createChooser shows the app picker every time, titled with the app name, instead of
        // using a remembered default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
