/*
 * Checks for SSL stripping on a background thread. It downloads a configured page and takes the
 * first two substrings that start with "http" and end before a double quote. If either is
 * non-empty and does not begin with "https", it sets the MITM flag in WifiPrefs, unless
 * skipPrefUpdate is true. At the end of each run it posts a NetworkStatus "scan_cert" event.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.freetmms.gmobi.wifisecurity.R;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.NetworkStatus;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.WifiPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SslStripChecker {
    /**
     * Joins the body's lines with no separator. On IOException it logs the error and returns
     * whatever was read before the failure, possibly nothing.
     */
    public static String fetchPage (Context context) {
        String uri = context.getResources().getString(R.string.mars_ssl_strip_url);
        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Decodes the body as UTF-8 regardless of any charset in the response headers.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String line;

            while ((line = bufferedReader.readLine()) != null)
                result.append(line);

            bufferedReader.close();
        }
        catch (IOException e) {
            Log.e("CheckSslStrip", "Couldn't check internet connection", e);
        }

        return result.toString();
    }

    public static void checkSslStrip(final Context context, final boolean skipPrefUpdate) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String page = fetchPage(context);
                int first_link_pos = page.indexOf("http");
                int final_quote = -1;
                String first_link = "";
                String second_link = "";
                if (first_link_pos != -1) {
                    final_quote = page.indexOf("\"", first_link_pos);
                    if (first_link_pos != -1 && final_quote != -1 && final_quote < page.length())
                        first_link = page.substring(first_link_pos, final_quote);
                    Log.i("CheckSslStrip", "first link is:" + first_link);
                    // The search resumes at the first link's closing quote. String.indexOf treats
                    // a negative start of -1 as 0.
                    first_link_pos = page.indexOf("http", final_quote);
                    final_quote = page.indexOf("\"", first_link_pos);

                    // search for second link
                    if (first_link_pos != -1 && final_quote != -1 && final_quote < page.length())
                        second_link = page.substring(first_link_pos, final_quote);
                    Log.i("CheckSslStrip", "second link is:" + second_link);
                }
                if (!skipPrefUpdate) {
                    // && binds tighter than ||, so either non-empty link without an https prefix
                    // sets the flag, and empty links never do.
                    if (!TextUtils.isEmpty(first_link) && !first_link.startsWith("https") || !TextUtils.isEmpty(second_link) && !second_link.startsWith("https")) {
                        Log.d("CheckSslStrip", "ssl strip is found");
                        WifiPrefs.setMitmCheck(true);
                    }
                }
                // Posted whether or not the flag was set or the update was skipped, and it always
                // carries 0.
                org.greenrobot.eventbus.EventBus.getDefault().post(new NetworkStatus("scan_cert", 0));
            }
        });
        thread.start();
    }
}
