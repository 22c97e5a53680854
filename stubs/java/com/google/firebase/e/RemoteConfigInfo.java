// Part of the Firebase Remote Config stand-in: what a_2.c() returns (the config's info).
package com.google.firebase.e;

public class RemoteConfigInfo {
    private final f configSettings;

    RemoteConfigInfo(f configSettings) {
        this.configSettings = configSettings;
    }

    public f getConfigSettings() {
        return configSettings;
    }
}
