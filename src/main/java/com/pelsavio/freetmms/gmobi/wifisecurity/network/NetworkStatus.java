/*
 * Plain event value pairing a label with an integer level; CertPinner posts it over EventBus with
 * the label "cert_detect".
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.network;

public class NetworkStatus {
    private String label;
    private int level;

    public NetworkStatus(String label, int level) {
        this.label = label;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }
}
