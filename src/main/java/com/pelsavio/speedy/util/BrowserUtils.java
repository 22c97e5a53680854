/*
 * Opens a URL in another app through a VIEW intent.
 */
package com.pelsavio.speedy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
    /**
     * Hands the URL to whichever app views it, normally the browser.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-Activity context, such as the application, where
        // Android requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
