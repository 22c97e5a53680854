/*
 * Lazily builds one Firebase Remote Config wrapper and exposes two string settings through it.
 * Building it loads in-app defaults, starts an asynchronous fetch and activates the fetched values
 * if the fetch succeeds. Getters called at any time return whatever values are active, which are
 * the XML defaults until an activation replaces them.
 */
package com.pelsavio.firebaseutils.config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelsavio.firebaseutils.R;

public class RemoteConfigManager {

    private static volatile RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.setConfigSettings(configSettings);

        // Developer mode is disabled just above, so this stays at 3600 seconds, and a cached fetch
        // up to one hour old can satisfy the request.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("RemoteConfigManager", "onComplete: Fetch Succeeded");
                        // Fetched values stay inactive until this call, and the getters keep
                        // returning the earlier values until then.
                        remoteConfig.activateFetched();
                    } else {
                        Log.d("RemoteConfigManager", "onComplete: Fetch failed");
                    }
                });
    }

    public static RemoteConfigManager getInstance() {
        // Double-checked locking. The volatile field lets other threads see only a fully built
        // instance.
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public String getSpeedTestBucketList() {
        return remoteConfig.getString("speed_test_bucket_list");
    }

    public String getStsServerAddress() {
        return remoteConfig.getString("sts_server_address");
    }
}
