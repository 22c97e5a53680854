/*
 * Sends a fixed 50-byte NetBIOS name-service request over UDP to whichever host and port were set
 * last. One instance and its socket serve a whole sweep by setting the host before each
 * sendRequest. Replies are never read.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import java.io.IOException;

public class NbnsProbe extends UdpProbe {
    private static final String TAG = NbnsProbe.class.getSimpleName();

    private String host;
    private int port;

    /**
     * The implicit super() opens a socket with the default 1000 ms timeout and may throw.
     */
    public NbnsProbe() throws IOException {

    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    // NetBIOS node status request for the wildcard name
    @Override
    public byte[] buildPayload() {
        // A new array is built on every call, so no request buffer is shared between sends.
        byte[] payload = new byte[50];

        payload[0] = 0;
        payload[1] = 0;
        payload[2] = 0;
        payload[3] = 16;
        payload[4] = 0;
        payload[5] = 1;
        payload[6] = 0;
        payload[7] = 0;
        payload[8] = 0;
        payload[9] = 0;
        payload[10] = 0;
        payload[11] = 0;
        payload[12] = 32;
        payload[13] = 67;
        payload[14] = 75;
        for(int i=15;i<45;i++) {
            payload[i] = 65;
        }
        payload[45] = 0;
        payload[46] = 0;
        payload[47] = 33;
        payload[48] = 0;
        payload[49] = 1;

        return payload;
    }
}
