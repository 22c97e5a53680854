// Part of the Firebase Remote Config stand-in: what FirebaseRemoteConfig.getInfo() returns.
package com.google.firebase.remoteconfig;

public class RemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    RemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
