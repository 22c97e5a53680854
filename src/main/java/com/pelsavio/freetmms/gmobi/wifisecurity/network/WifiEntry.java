package com.pelsavio.freetmms.gmobi.wifisecurity.network;

/**
 * Pairs a probe label with whether the probed host was reachable.
 */
public class WifiEntry {
    private String label;
    private boolean reachable;

    public WifiEntry(String label, boolean reachable) {
        this.label = label;
        this.reachable = reachable;
    }

    public boolean isReachable() {
        return reachable;
    }

    public String getLabel() {
        return label;
    }
}
