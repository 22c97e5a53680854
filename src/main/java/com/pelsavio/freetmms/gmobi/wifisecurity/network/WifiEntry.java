package com.pelsavio.freetmms.gmobi.wifisecurity.network;

/**
 * Pairs an SSID with whether that network is encrypted.
 */
public class WifiEntry {
    private String ssid;
    private boolean encrypted;

    public WifiEntry(String ssid, boolean encrypted) {
        this.ssid = ssid;
        this.encrypted = encrypted;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public String getSsid() {
        return ssid;
    }
}
