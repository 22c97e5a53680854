/*
 * Confirms a suspected ARP spoofer. It sends the request magic text over UDP to the suspect IP on
 * a fixed port and checks whether the reply starts with the response magic. Only a matching reply
 * clears the suspicion; a timeout, send failure or other reply counts as an attack.
 */
package com.pelsavio.freetmms.gmobi.wifisecurity.detect;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class DiamondProbe extends UdpProbe {
    private static final String TAG = DiamondProbe.class.getSimpleName();

    private final String requestMagic;
    private final String responseMagic;
    private final int magicLength;

    private String host;
    private int port;

    /**
     * The superclass opens the socket with soTimeout; a socket error propagates to the caller.
     */
    public DiamondProbe(String host, int soTimeout) throws IOException {
        super(soTimeout);
        requestMagic = "DIADCHECK";
        responseMagic = "DIAD";
        magicLength = 4;
        this.host = host;
        port = 24313;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public byte[] buildPayload() {
        return requestMagic.getBytes();
    }

    /**
     * Sends three identical datagrams, then waits for one reply. A timeout raises an IOException
     * and yields true. The finally block closes the socket, so each instance can be used only
     * once.
     */
    public boolean isAttackDetected() {
        boolean isAttack = true;

        try {
            sendRequest();
            sendRequest();
            sendRequest();
            // getData returns the whole 1024-byte receive buffer, so its first four bytes are what
            // is compared.
            byte[] buffer = receive().getData();
            Log.i(TAG, "diamond receive = " + new String(buffer));
            if (buffer.length <= magicLength) {
                isAttack = true;
            } else {
                StringBuffer sb = new StringBuffer(magicLength);
                // Each byte is masked to 0-255 and cast to a char. Example: the bytes
                // 'D','I','A','D' give "DIAD", which equals responseMagic and sets isAttack false.
                for (int i = 0; i < magicLength; i++)
                    sb.append((char) (buffer[i] & 0xFF));
                String magicNum = sb.toString().trim();
                Log.i(TAG, "magicNum = " + magicNum);

                if (TextUtils.isEmpty(magicNum) || !magicNum.equals(responseMagic)) {
                    isAttack = true;
                } else {
                    isAttack = false;
                    Log.i(TAG, "diamond response is " + magicNum);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "Exception happen");
            e.printStackTrace();
            isAttack = true;
        } finally {
            closeSocket();
        }
        Log.i(TAG, "diamond response is true!");
        return isAttack;
    }
}
