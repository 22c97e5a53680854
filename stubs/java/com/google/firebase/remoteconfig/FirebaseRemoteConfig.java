// Stand-in for Firebase Remote Config (FirebaseRemoteConfig), without network.
// setDefaults(xmlResId): defaults from a <defaultsMap><entry><key/><value/></entry></defaultsMap>
// XML resource, read through the application found with ActivityThread.currentApplication()
// (reflection, as the SDK finds its app without the app's help).
// fetch(cacheExpiration): read the JSON object file named by the Java system property
// "remote.config.file"; a missing property, file or bad content fails the returned Task.
// activateFetched(): the fetched values become current. getString(key): current value, else
// default, else "".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remote.config.file";
    private static final String TAG = "RemoteConfigStandIn";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    /**
     * Activated values live only in this object's memory in this stub. The Firebase SDK stores
     * them on disk, so they survive an app restart.
     */
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(int defaultsXmlResId) {
        Context context = currentApplication();
        if (context == null) {
            Log.w(TAG, "No application; defaults not loaded");
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(defaultsXmlResId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        defaults.put(key, value != null ? value : "");
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot read defaults", e);
        } finally {
            parser.close();
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized RemoteConfigInfo getInfo() {
        return new RemoteConfigInfo(settings);
    }

    /**
     * cacheExpirationSeconds is ignored here, and every call rereads the file. The SDK serves a
     * fetch younger than that age from its cache and can fail fetches as throttled.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(FILE_PROPERTY);
        Map<String, String> values = null;
        if (path != null && new File(path).isFile()) {
            try {
                values = read(new File(path));
            } catch (Exception e) {
                Log.w(TAG, "Cannot read " + path, e);
            }
        }
        synchronized (this) {
            if (values != null) {
                fetched = values;
            }
        }
        return values != null ? Tasks.forResult(null) : Tasks.forException(new Exception("Cannot read " + path));
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** The file holds one JSON object of string values. */
    private static Map<String, String> read(File file) throws Exception {
        Map<String, String> values = new HashMap<>();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
